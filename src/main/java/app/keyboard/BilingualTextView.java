package app.keyboard;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

// 한영 텍스트 뷰
public final class BilingualTextView extends AppCompatTextView {
    public Paint englishPaint;
    public Paint koreanPaint;
    public String englishText;
    public String koreanText;


    public String getEnglishText() {
        return this.englishText;
    }

    @Override
    public final void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        int height = getHeight();

        float f = (height * 3) / 5.0f;
        float measureText = this.englishPaint.measureText(this.englishText);
        float f2 = width;
        float f3 = (f2 - measureText) / 2.0f;
        float f4 = f;
        canvas.drawText(this.englishText, f3, (4.0f * f4) / 5.0f, this.englishPaint);
        canvas.drawText(this.koreanText, (f2 - this.koreanPaint.measureText(this.koreanText)) / 2.0f, f4 + (((height * 2) / 5.0f) * 3.0f) / 5.0f, this.koreanPaint);
    }

    public void setCustomTextColor(int i) {
        if (this.englishPaint != null && this.koreanPaint != null) {
            this.englishPaint.setColor(i);
            this.koreanPaint.setColor(i);
        }
    }

    public void setEnglishText(String str) {
        this.englishText = str;
        invalidate();
    }

    public void setKoreanText(String str) {
        this.koreanText = str;
        invalidate();
    }

    public BilingualTextView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }
}
