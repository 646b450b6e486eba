/*
 * Keeps a process-wide map of cached certificate records keyed by id, backed by one encrypted JSON
 * file in the configured cache directory. updateCache reads that file into the map on first use
 * and, when the caller's function returns true, serializes the map, encrypts it with
 * KeystoreCipher and rewrites or deletes the file. clearCache drops both the map and the file.
 * parseJson, decrypt and bytesToString are conversion helpers, and fillCache adds parsed records
 * to the map, so the map must exist before it runs.
 */
package com.seltavel.cloud;

import android.util.Log;

import com.seltavel.cloud.annotation.Base64Converter;
import com.seltavel.cloud.annotation.DateTimeConverter;
import com.seltavel.cloud.annotation.FieldConverter;
import com.seltavel.cloud.annotation.JsonMapper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Optional;
import java.util.function.Consumer;
import java.util.function.Function;

import org.json.JSONArray;
import org.json.JSONException;

public class CachedCertificate {
   String id;
   @FieldConverter(Base64Converter.class)
   byte[] certificate;
   @FieldConverter(Base64Converter.class)
   byte[] key;
   @FieldConverter(Base64Converter.class)
   byte[] kmCertificate;
   @FieldConverter(Base64Converter.class)
   byte[] kmKey;
   @FieldConverter(Base64Converter.class)
   byte[] seed;
   @FieldConverter(DateTimeConverter.class)
   Date updatedAt;
   int errorCount;
   /**
    * Null until the first updateCache and again after clearCache. A non-null map means the file
    * has already been read, so disk is not read again.
    */
   private static Map<String, CachedCertificate> cache;

   public CachedCertificate() {
   }

   // Hands the cache to the consumer without asking for it to be saved
   public static Boolean acceptWithoutSaving(Consumer consumer, Map map) {
      // If this is used as an updateCache function, the FALSE return skips the write, so the
      // consumer's changes stay in memory until a later call returns true.
      consumer.accept(map);
      return Boolean.FALSE;
   }

   protected CachedCertificate(
      String id, byte[] certificate, byte[] key, byte[] kmCertificate, byte[] kmKey, byte[] seed, Date updatedAt, int errorCount
   ) {
      // certificate and key are required, and either being null throws before any field is
      // assigned; the other values may be null.
      if (certificate == null) {
         throw new NullPointerException("certificate is marked non-null but is null");
      } else if (key == null) {
         throw new NullPointerException("key is marked non-null but is null");
      } else {
         this.id = id;
         this.certificate = certificate;
         this.key = key;
         this.kmCertificate = kmCertificate;
         this.kmKey = kmKey;
         this.seed = seed;
         this.updatedAt = updatedAt;
         this.errorCount = errorCount;
      }
   }

   /**
    * Malformed text gives an empty Optional and a debug log instead of an exception.
    */
   public static Optional parseJson(String text) {
      Optional result;
      try {
         result = Optional.of(new JSONArray(text));
      } catch (JSONException e) {
         Log.d(CachedCertificate.class.getName(), "An error occurred while loading cached certificates.", e);
         result = Optional.empty();
      }

      return result;
   }

   /**
    * Any exception from KeystoreCipher, or a null plaintext, becomes an empty Optional.
    */
   public static Optional decrypt(byte[] data) {
      Optional result;
      try {
         result = Optional.ofNullable(KeystoreCipher.getInstance().decrypt(data));
      } catch (Exception e) {
         Log.d(CachedCertificate.class.getName(), "An error occurred while decrypting cached certificates.", e);
         result = Optional.empty();
      }

      return result;
   }

   public static String bytesToString(byte[] data) {
      return new String(data, StandardCharsets.UTF_8);
   }

   /**
    * The map is nulled so the next updateCache rereads from disk, and the file is deleted right
    * after, so that reread finds nothing.
    */
   protected static synchronized void clearCache() {
      cache = null;
      File file = new File(CloudConfig.getInstance().cacheDir, "Cloud_NPKI_Cached_Certificates.json");
      if (file.exists()) {
         file.delete();
      }
   }

   protected static synchronized void loadCache(Consumer<Map<String, CachedCertificate>> consumer) {
      // Goes through updateCache, so the first call also loads the file; whether the map is
      // written back depends on what the MapFunction2 built here returns.
      updateCache(new MapFunction2(2, consumer));
   }

   /**
    * Each record is stored under its id, so a later record with the same id replaces an earlier
    * one. The static map must already exist, or put throws NullPointerException.
    */
   public static void fillCache(JSONArray array) {
      Iterator iterator = Arrays.asList((new JsonMapper())
         .fromJsonArray(array, CachedCertificate.class))
         .iterator();

      while(iterator.hasNext()) {
         CachedCertificate cached = (CachedCertificate)iterator.next();
         cache.put(cached.id, cached);
      }
   }

   // Loads the cache from disk if needed and writes it back when the function returns true
   public static synchronized void updateCache(
      Function<Map<String, CachedCertificate>, Boolean> function
   ) {
      // The map is assigned before the read, so a failed or empty read still counts as loaded and
      // is not retried until clearCache.
      if (cache == null) {
         cache = new HashMap<>();
         File file = new File(CloudConfig.getInstance().cacheDir, "Cloud_NPKI_Cached_Certificates.json");
         if (file.exists() && file.length() > 0L) {
            byte[] bytes;
            try (FileInputStream stream = new FileInputStream(file)) {
               bytes = new byte[(int)file.length()];
               stream.read(bytes);
            } catch (IOException e) {
               Log.d(
                  CachedCertificate.class.getName(), "An error occurred while loading cached certificates.", e
               );
               // A null array makes the Optional chain below empty, so nothing is added and the
               // map stays empty.
               bytes = null;
            }

            // A flatMap step that returns empty, or a map step that returns null, ends the chain,
            // so the final consumer runs only when every step yields a value.
            Optional.ofNullable(bytes).flatMap(new TransformFunction(3)).map(new TransformFunction(4))
               .flatMap(new TransformFunction(5)).ifPresent(new CloudResultConsumer(0));
         } else {
            Log.d(CachedCertificate.class.getName(), "Cached certificates does not exists.");
         }
      }

      // The function may change the map, and only a true result writes it back. A null result
      // throws NullPointerException when unboxed.
      if (function.apply(cache)) {
         File file = new File(
            CloudConfig.getInstance().cacheDir, "Cloud_NPKI_Cached_Certificates.json"
         );
         // An empty map deletes the file instead of writing an empty array, so a later load finds
         // no file.
         if (cache != null && !cache.isEmpty()) {
            String json = new JsonMapper()
               .toJsonArray(cache.values().toArray(new CachedCertificate[0]))
               .toString();
            byte[] encrypted = KeystoreCipher.getInstance().encrypt(json.getBytes(StandardCharsets.UTF_8));
            try (FileOutputStream stream = new FileOutputStream(file, false)) {
               stream.write(encrypted);
            } catch (IOException e) {
               // A write failure is rethrown unchecked, while read failures are only logged; the
               // in-memory map keeps its changes either way.
               throw new RuntimeException(e);
            }
         } else if (file.exists()) {
            file.delete();
         }
      }
   }

   public static class CachedCertificateBuilder {
      String id;
      byte[] certificate;
      byte[] key;
      byte[] kmCertificate;
      byte[] kmKey;
      byte[] seed;
      Date updatedAt;

      protected CachedCertificateBuilder() {
      }

      public CachedCertificate.CachedCertificateBuilder id(String id) {
         this.id = id;
         return this;
      }

      public CachedCertificate.CachedCertificateBuilder certificate(byte[] certificate) {
         this.certificate = certificate;
         return this;
      }

      public CachedCertificate.CachedCertificateBuilder key(byte[] key) {
         this.key = key;
         return this;
      }

      public CachedCertificate.CachedCertificateBuilder kmCertificate(byte[] kmCertificate) {
         this.kmCertificate = kmCertificate;
         return this;
      }

      public CachedCertificate.CachedCertificateBuilder kmKey(byte[] kmKey) {
         this.kmKey = kmKey;
         return this;
      }

      public CachedCertificate.CachedCertificateBuilder seed(byte[] seed) {
         this.seed = seed;
         return this;
      }

      public CachedCertificate.CachedCertificateBuilder updatedAt(Date updatedAt) {
         this.updatedAt = updatedAt;
         return this;
      }

      /**
       * The builder has no errorCount setter, so every built record starts at 0.
       */
      public CachedCertificate build() {
         return new CachedCertificate(
            this.id, this.certificate, this.key, this.kmCertificate, this.kmKey, this.seed, this.updatedAt, 0
         );
      }

      /**
       * Byte fields are written with Arrays.toString, each followed by the label of the next
       * field.
       */
      public String toString() {
         StringBuilder builder = new StringBuilder();
         builder.append("CachedCertificate.CachedCertificateBuilder(id=").append(this.id)
            .append(", certificate=");
         builder.append(Arrays.toString(this.certificate)).append(", key=");
         builder.append(Arrays.toString(this.key)).append(", kmCertificate=");
         builder.append(Arrays.toString(this.kmCertificate)).append(", kmKey=");
         builder.append(Arrays.toString(this.kmKey)).append(", seed=");
         builder.append(Arrays.toString(this.seed)).append(", updatedAt=");
         return builder.append(this.updatedAt).append(", errorCount=0)").toString();
      }
   }
}
