/*
 * Loads a cached certificate list from an encrypted JSON file in the configured cache directory
 * and returns it as an array. loadCachedList reads the file and passes the bytes through a chain
 * of transforms. loadCertificates then fills a new map from the resulting JSON array, dropping
 * everything once any entry has outlived the configured life cycle. parseJson and decrypt turn a
 * failure into an empty Optional with a debug log.
 */
package com.seltavel.cloud;

import android.util.Log;

import com.seltavel.cloud.annotation.JsonMapper;
import com.seltavel.cloud.models.CertificateInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Optional;

import org.json.JSONArray;
import org.json.JSONException;

public class CertificateCache {
   public static Optional parseJson(String text) {
      Optional result;
      try {
         result = Optional.of(new JSONArray(text));
      } catch (JSONException e) {
         Log.d(CertificateCache.class.getName(), "An error occurred while loading cached certificates.", e);
         result = Optional.empty();
      }

      return result;
   }

   public static Optional decrypt(byte[] data) {
      Optional result;
      try {
         result = Optional.ofNullable(KeystoreCipher.getInstance().decrypt(data));
      } catch (Exception e) {
         Log.d(CertificateCache.class.getName(), "An error occurred while decrypting cached certificates.", e);
         result = Optional.empty();
      }

      return result;
   }

   // Fills the map, or clears it as soon as one entry is older than the configured life cycle in days
   public static void loadCertificates(Map<String, CertificateInfo> map, JSONArray array) {
      // The life cycle is counted in days, since Calendar field 5 is DATE. Example: an entry
      // downloaded on 1 January with lifeCycle 30 expires on 31 January, and any load after that
      // instant clears the map.
      int lifeCycle = CloudConfig.getInstance().certListLifeCycle;
      Iterator iterator = Arrays.asList((new JsonMapper())
         .fromJsonArray(array, CertificateInfo.class))
         .iterator();

      while(iterator.hasNext()) {
         CertificateInfo info = (CertificateInfo)iterator.next();
         // Entries with no download date never expire.
         if (info.getDownloadDate() != null) {
            Calendar expiry = Calendar.getInstance();
            expiry.setTime(info.getDownloadDate());
            expiry.add(5, lifeCycle);
            if (expiry.getTime().before(new Date())) {
               // Clearing also removes entries added earlier in this loop, and the entries after
               // this one are never read, so one stale entry empties the whole result.
               map.clear();
               Log.d(
                  CertificateCache.class.getName(), "Cached certificates expired:" + expiry.getTime()
               );
               return;
            }
         }

         // Later entries with the same id replace earlier ones.
         map.put(info.getId(), info);
      }
   }

   public static String bytesToString(byte[] data) {
      return new String(data, StandardCharsets.UTF_8);
   }

   protected static synchronized CertificateInfo[] loadCachedList() {
      // A new map is built on every call, so each call reads and processes the file again.
      HashMap map = new HashMap();
      File file = new File(
         CloudConfig.getInstance().cacheDir, "Cloud_NPKI_Cached_Certificates_List_Info.json"
      );
      if (file.exists() && file.length() > 0L) {
         byte[] bytes;
         try (FileInputStream stream = new FileInputStream(file)) {
            bytes = new byte[(int)file.length()];
            stream.read(bytes);
         } catch (IOException e) {
            Log.d(
               CertificateCache.class.getName(), "An error occurred while loading cached certificates.", e
            );
            bytes = null;
         }

         Optional.ofNullable(bytes).flatMap(new TransformFunction(6)).map(new TransformFunction(7))
            .flatMap(new TransformFunction(8))
            .ifPresent(array -> loadCertificates(map, (JSONArray) array));
      } else {
         Log.d(CertificateCache.class.getName(), "Cached certificates does not exists.");
      }

      // The array is empty when the file is missing or unreadable, when a transform yields
      // nothing, or when an entry has expired. Its order follows HashMap iteration, not file
      // order.
      return (CertificateInfo[])map.values().toArray(new CertificateInfo[0]);
   }
}
