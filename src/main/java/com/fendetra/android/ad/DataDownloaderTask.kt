/*
 * Fetches ad metadata for one ad slot in the background, publishes it to FendetraSign, and
 * downloads its images into app storage when the server's version differs from the stored one.
 * doInBackground requests mUrl and parses the JSON into popupMeta or bannerMeta, depending on
 * whether mCompareName matches the popup name string. It then calls storeBannerAds and, on a
 * version change, downloadPopupImages, which calls downloadFile for each image URL. The two
 * metadata fields are the state these steps share, so they must be set before the helpers run. The
 * stored version is kept in shared preferences under "popupAdInfo" or "adInfo", keyed by
 * mCompareName.
 */
package com.fendetra.android.ad

import android.annotation.SuppressLint
import android.content.Context
import android.os.AsyncTask
import com.fendetra.android.R
import com.fendetra.android.common.FendetraSign
import com.fendetra.android.connection.MultipartHttpConnection
import com.fendetra.android.model.BannerAD
import com.fendetra.android.model.BannerADMeta
import com.fendetra.android.model.PopupADMeta
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import java.io.File
import java.io.FileOutputStream
import java.net.HttpURLConnection
import java.net.URL
import java.util.Locale

/**
 * mCompareName selects the slot: it is compared with string resources to choose popup, main banner
 * or other banner handling, and it is also the preference key and a directory segment.
 */
class DataDownloaderTask(@SuppressLint("StaticFieldLeak") private val mContext: Context, private  val mUrl: String, private  val mCompareName: String) :
    AsyncTask<Void, Void, Void>() {

    /**
     * Only one of these is filled per run, chosen by mCompareName; the other stays null.
     */
    private var bannerMeta : BannerADMeta? = null
    private var popupMeta: PopupADMeta? = null

    /**
     * Streams imgUrl into fileName inside a per-version directory and returns true only if
     * connecting, reading and writing all finish without an exception.
     */
    private fun downloadFile(tag: Int, imgUrl: String, fileName: String): Boolean {
        val filepath: String
        // Popup paths ignore tag, so all popup images share one directory and are told apart only
        // by fileName.
        if(mCompareName == mContext.resources.getString(R.string.label_unisign_popup_ad_name)) {
            // The metadata is non-null here because downloadFile is only reached after a null
            // check. Popups use filesDir/fendetra/<version>/<name>. Banners add /<tag>, so
            // version 3 and tag 2 give .../3/<name>/2/.
            filepath = "${mContext.filesDir.absolutePath}/${"fendetra"}/${popupMeta!!.version}/$mCompareName"
        }else if(mCompareName == mContext.resources.getString(R.string.label_unisign_main_ad_name)){
            // For banners the tag directory separates the banners of one version, so equal file
            // names under different tags do not collide.
            filepath = "${mContext.filesDir.absolutePath}/${"fendetra"}/${bannerMeta!!.version}/$mCompareName/$tag"
        }else{
            filepath = "${mContext.filesDir.absolutePath}/${"fendetra"}/${bannerMeta!!.version}/$mCompareName/$tag"
        }
        val file = File(filepath)
        if (!file.exists()) {
            // The directories are created before connecting, so they remain even if the download
            // then fails.
            file.mkdirs()
        }

        try {
            val url = URL(imgUrl)
            val urlConnection = url.openConnection() as HttpURLConnection
            try {
                urlConnection.connect()
                // The buffer is only a read chunk, so its size does not depend on Content-Length.
                val data = ByteArray(DEFAULT_BUFFER_SIZE)
                val inputStream = urlConnection.inputStream

                // An existing file with this name is overwritten, because FileOutputStream opens
                // in truncate mode.
                val inputfile = File(filepath, fileName)
                inputStream.use {
                    FileOutputStream(inputfile).use { fileOutputStream ->
                        var count: Int
                        do{
                            count = inputStream.read(data)
                            // read returns -1 at end of stream.
                            if (count <= 0) {
                                break
                            }
                            fileOutputStream.write(data, 0, count)
                        }while(true)
                    }
                }
            } finally {
                // disconnect runs in finally, after use has closed both streams, whether or not
                // copying threw.
                urlConnection.disconnect()
            }
            return true
        }catch (e: Exception){
            // On any failure false is returned.
            return false
        }
    }

    /**
     * Publishes the parsed metadata to FendetraSign: popup metadata as a whole, banners as entries
     * of the main or other banner list.
     */
    private fun storeBannerAds(){
        if(mCompareName == mContext.resources.getString(R.string.label_unisign_popup_ad_name)) {
            if (popupMeta != null) {
                FendetraSign.setPopupADMeta(popupMeta!!)
            }
        }else{
            if (bannerMeta != null && !bannerMeta?.banner.isNullOrEmpty()) {
                val banners = bannerMeta?.banner
                // This comparison ignores case, while the slot checks elsewhere use exact
                // equality.
                if (mCompareName.equals(mContext.resources.getString(R.string.label_unisign_main_ad_name), true)) {
                    // Clearing before adding leaves the list with only this response's banners; a
                    // null or empty banner list keeps the old entries.
                    FendetraSign.getMainBannerList().clear()
                }else {
                    FendetraSign.getBannerADList().clear()
                }

                for (i in banners!!.indices) {
                    // Each entry is copied field by field into a new BannerAD instead of adding
                    // the parsed object itself.
                    val banner = BannerAD()
                    banner.tag = bannerMeta?.banner!![i].tag
                    banner.imgUrl = bannerMeta?.banner!![i].imgUrl
                    banner.bgUrl = bannerMeta?.banner!![i].bgUrl
                    banner.linkUrl = bannerMeta?.banner!![i].linkUrl
                    if (mCompareName.equals(mContext.resources.getString(R.string.label_unisign_main_ad_name), true)) {
                        FendetraSign.getMainBannerList().add(banner)
                    }else {
                        FendetraSign.getBannerADList().add(banner)
                    }
                }
            }
        }
    }

    /**
     * Downloads every image URL of the current metadata and records the new version only if all of
     * them succeeded.
     */
    private fun downloadPopupImages() : Boolean{
        // null means no download was attempted, true means every attempt so far succeeded, and
        // false means at least one failed.
        var allDownloaded: Boolean? = null
        if(mCompareName == mContext.resources.getString(R.string.label_unisign_popup_ad_name)) {
            if (popupMeta != null) {
                val confirmImgUrl = popupMeta!!.confirmImgUrl
                val backgroundImgUrl = popupMeta!!.backgroundImgUrl
                val closeImgUrl = popupMeta!!.closeImgUrl
                val linkUrl = popupMeta?.linkUrl

                if (!confirmImgUrl.isNullOrEmpty()) {
                    // The name is built from the last path segment, starting at its first dot. For
                    // example, ".../x/close_btn.PNG" becomes "close.png". A segment with no dot
                    // gives a name with no extension.
                    val fileType = confirmImgUrl.split("/".toRegex()).dropLastWhile { it.isEmpty() }.last()
                    val index = fileType.indexOf(".")
                    // Lowercasing uses a fixed locale, so the name does not depend on the device
                    // locale.
                    val fileName="confirm"+fileType.substring(if (index >= 0) index else fileType.length).lowercase(Locale.KOREA)
                    // downloadFile is evaluated before the flag, so later images are still fetched
                    // after a failure; results true, false, true give true, then false, then true
                    // && (false != false), which is false.
                    allDownloaded = downloadFile(popupMeta!!.version,confirmImgUrl, fileName) && allDownloaded != false
                }
                if (!backgroundImgUrl.isNullOrEmpty()) {
                    val fileType = backgroundImgUrl.split("/".toRegex()).dropLastWhile { it.isEmpty() }.last()
                    val index = fileType.indexOf(".")
                    val fileName="bg"+fileType.substring(if (index >= 0) index else fileType.length).lowercase(Locale.KOREA)
                    allDownloaded = downloadFile(popupMeta!!.version,backgroundImgUrl, fileName) && allDownloaded != false
                }
                if (!closeImgUrl.isNullOrEmpty()) {
                    val fileType = closeImgUrl.split("/".toRegex()).dropLastWhile { it.isEmpty() }.last()
                    val index = fileType.indexOf(".")
                    val fileName="close"+fileType.substring(if (index >= 0) index else fileType.length).lowercase(Locale.KOREA)
                    allDownloaded = downloadFile(popupMeta!!.version,closeImgUrl, fileName) && allDownloaded != false
                }
            }
        }else{
            if (bannerMeta != null) {
                if (bannerMeta!!.banner!!.isNotEmpty()) {

                    for (i in bannerMeta!!.banner!!.indices) {
                        val imgUrl = bannerMeta!!.banner!![i].imgUrl
                        val bgUrl = bannerMeta!!.banner!![i].bgUrl
                        val linkUrl = bannerMeta!!.banner!![i].linkUrl

                        if (!imgUrl.isNullOrEmpty()) {
                            val fileType = imgUrl.split("/".toRegex()).dropLastWhile { it.isEmpty() }.last()
                            val index = fileType.indexOf(".")
                            val extension = fileType.substring(if (index >= 0) index else fileType.length)
                            var fileName=""
                            // Main banners become img plus the extension in its original case, so
                            // Banner.JPG becomes img.JPG; other banners keep the whole last
                            // segment, so Banner.JPG stays Banner.JPG.
                            if (mCompareName.equals(mContext.resources.getString(R.string.label_unisign_main_ad_name), true)) {
                                fileName="img"+extension
                                allDownloaded = downloadFile(bannerMeta!!.banner!![i].tag!!,imgUrl, fileName) && allDownloaded != false
                            }else{
                                fileName=fileType
                                allDownloaded = downloadFile(bannerMeta!!.banner!![i].tag!!,imgUrl, fileName) && allDownloaded != false
                            }
                        }
                        if (!bgUrl.isNullOrEmpty()) {
                            val fileType = bgUrl.split("/".toRegex()).dropLastWhile { it.isEmpty() }.last()
                            val index = fileType.indexOf(".")
                            // Background images are named bg plus the lowercased extension and go
                            // into the banner's tag directory.
                            val fileName="bg"+fileType.substring(if (index >= 0) index else fileType.length).lowercase(Locale.KOREA)
                            allDownloaded = downloadFile(bannerMeta!!.banner!![i].tag!!,bgUrl, fileName) && allDownloaded != false
                        }
                    }
                }
            }
        }

        // The stored version is written only after every image downloaded, and not when there was
        // none, so a partly downloaded version is fetched again on the next run.
        if (allDownloaded == true) {
            if (mCompareName == mContext.resources.getString(R.string.label_unisign_popup_ad_name)) {
                FendetraSign.setSharedPreferenceData(
                    mContext,
                    "popupAdInfo",
                    mCompareName,
                    popupMeta!!.version.toString()
                )
            }else{
                FendetraSign.setSharedPreferenceData(
                    mContext,
                    "adInfo",
                    mCompareName,
                    bannerMeta!!.version.toString()
                )
            }
        }

        // This always returns false; the downloadFile results only decide whether the version is stored.
        return false
    }


    override fun doInBackground(vararg voids: Void): Void? {
        try {
            // The system property fendetra.adServer (e.g. http://127.0.0.1:8080) sends the request to that server
            // instead, with the same path (the ad server stand-in in stubs/adserver).
            val adServer = System.getProperty("fendetra.adServer")
            // Only the path of mUrl is kept when redirecting, so any query string is dropped; a
            // null response skips every later step.
            val strResponse = MultipartHttpConnection().request(if (adServer != null) adServer + URL(mUrl).path else mUrl);

            if (strResponse != null) {
                if (mCompareName == mContext.resources.getString(R.string.label_unisign_popup_ad_name)) {
                    val gson = Gson()
                    popupMeta = gson.fromJson(strResponse, PopupADMeta::class.java)
                }else {
                    val gson = Gson()
                    bannerMeta = gson.fromJson(strResponse, BannerADMeta::class.java)
                }
                // Metadata is published before the version check, so it is updated even when no
                // image is downloaded again.
                storeBannerAds()

                var version = 0
                var prevVersion: String? = ""
                if(mCompareName == mContext.resources.getString(R.string.label_unisign_popup_ad_name)) {
                    prevVersion = FendetraSign.getSharedPreferenceData(
                        mContext,
                        "popupAdInfo",
                        mCompareName
                    )
                }else{
                    prevVersion = FendetraSign.getSharedPreferenceData(
                        mContext,
                        "adInfo",
                        mCompareName
                    )
                }
                // With no stored version the comparison uses 0; a stored value that is not an
                // integer throws NumberFormatException, which the catch below handles, so the
                // download is skipped.
                if(prevVersion != null){
                    version = prevVersion.toInt()
                }

                if(mCompareName == mContext.resources.getString(R.string.label_unisign_popup_ad_name)) {
                    if (popupMeta != null) {
                        // Any difference, including a lower server version, triggers a download;
                        // equal versions skip it.
                        if (popupMeta!!.version != version) {
                            downloadPopupImages()
                        }
                    }
                }else{
                    if (bannerMeta != null) {
                        // A runTime of 0 leaves the previously set run time unchanged.
                        if ((bannerMeta!!.runTime != 0)) {
                            if (mCompareName.equals(
                                    mContext.resources.getString(R.string.label_unisign_main_ad_name),
                                    true
                                )
                            ) {
                                FendetraSign.setMainADRunTime(bannerMeta!!.runTime)
                            } else {
                                FendetraSign.setBannerADRunTime(bannerMeta!!.runTime)
                            }
                        }

                        if (bannerMeta!!.version != version) {
                            downloadPopupImages()
                        }
                    }
                }

            }
        } catch (e: JsonSyntaxException) {
            // Only bannerMeta is cleared here; popupMeta and anything already published to
            // FendetraSign keep their values.
            bannerMeta = null
            e.printStackTrace()
        }catch (e: Exception){
            bannerMeta = null
            e.printStackTrace()

        }

        // The task has no result value; its effects are the files, the preferences and the
        // FendetraSign state.
        return null
    }

}
