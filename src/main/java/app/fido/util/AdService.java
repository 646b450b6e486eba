package app.fido.util;

import S4.Response;

import U4.f_2;

import app.context.Continuation;

import com.fendetra.ccia.model.data.AdInfoList;
import com.fendetra.ccia.model.data.PopUpAdInfo;

/**
 * Each call fetches a fixed JSON file relative to the client's base URL and suspends until the
 * response arrives.
 */
public interface AdService {
    @f_2("mainAdData.json")
    Object fetchMainAds(Continuation<? super Response<AdInfoList>> continuation);

    @f_2("bannerAdData.json")
    Object fetchBannerAds(Continuation<? super Response<AdInfoList>> continuation);

    @f_2("popAdNewData.json")
    Object fetchPopupAd(Continuation<? super Response<PopUpAdInfo>> continuation);
}
