/*
 * Adds four final ListLiveData holders for ad info, popup, notice and banner lists to
 * SignerClientViewModel.
 */
package app.auth;

import com.fendetra.ccia.model.data.ListLiveData;

public final class AdViewModel extends SignerClientViewModel {
    public final ListLiveData adInfoList = new ListLiveData();
    public final ListLiveData popupList = new ListLiveData();
    public final ListLiveData noticeList = new ListLiveData();
    public final ListLiveData bannerList = new ListLiveData();
}
