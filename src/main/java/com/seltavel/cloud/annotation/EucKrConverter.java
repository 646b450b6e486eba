/*
 * StringConverter whose text bytes use the EUC-KR charset.
 */
package com.seltavel.cloud.annotation;

import java.nio.charset.Charset;

public class EucKrConverter extends StringConverter {
    @Override
    public Charset charset() {
        return Charset.forName("euc-kr");
    }
}
