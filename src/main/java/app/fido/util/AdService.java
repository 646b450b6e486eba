/*
 * Retrofit interface for three ad feeds. Each method is a suspend function in Java form: it takes
 * a Continuation and yields the HTTP Response of a POST to a path relative to the client's base
 * URL.
 */
package app.fido.util;

import retrofit2.Response;

import retrofit2.http.POST;

import kotlin.coroutines.Continuation;

import com.fendetra.ccia.model.data.AdInfoList;
import com.fendetra.ccia.model.data.PopUpAdInfo;

public interface AdService {
    @POST("mainAdData.json")
    Object fetchMainAds(Continuation<? super Response<AdInfoList>> continuation);

    @POST("bannerAdData.json")
    Object fetchBannerAds(Continuation<? super Response<AdInfoList>> continuation);

    @POST("popAdNewData.json")
    Object fetchPopupAd(Continuation<? super Response<PopUpAdInfo>> continuation);
}
