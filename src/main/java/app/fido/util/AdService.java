package app.fido.util;

import retrofit2.Response;

import retrofit2.http.GET;

import kotlin.coroutines.Continuation;

import com.fendetra.ccia.model.data.AdInfoList;
import com.fendetra.ccia.model.data.PopUpAdInfo;

/**
 * Each call fetches a fixed JSON file relative to the client's base URL and suspends until the
 * response arrives.
 */
public interface AdService {
    @GET("mainAdData.json")
    Object fetchMainAds(Continuation<? super Response<AdInfoList>> continuation);

    @GET("bannerAdData.json")
    Object fetchBannerAds(Continuation<? super Response<AdInfoList>> continuation);

    @GET("popAdNewData.json")
    Object fetchPopupAd(Continuation<? super Response<PopUpAdInfo>> continuation);
}
