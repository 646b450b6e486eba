/*
 * Builds TLV-encoded signed records for two flows and checks each signature locally before
 * returning it. signRequest and exchangeSecure each assemble a nested TlvBuilder record and
 * serialize it once. They sign those bytes either through the Dispatcher or certificate key (mode
 * 1) or through the repository's signData, verify with CertStore or verifyByVersion, and retry up
 * to three times. The public fields mode, version and keyType are shared state read by the header
 * builders and the verification routing, so they must be set before either flow runs. SecurePrefs
 * links the flows: exchangeSecure can write SIGN_PUBLIC_KEY, which signRequest reads to verify.
 * Either flow returns null on any failure, otherwise the serialized outer group carrying the
 * signature.
 */
package bio.signing;

import certificate.CertificateRepository;

import tlv.TlvBuilder;

import app.crypto.CertStore;

import app.fido.log.Logger;

import android.content.Context;
import android.util.Base64;

import cert.CertInfoHolder;

import app.fido.binding.KeyResult;

import app.fido.binding.Dispatcher;

import app.fido.passcode.SecurePrefs;

import app.registration.AppConstants;

import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.security.interfaces.ECPublicKey;
import java.security.spec.ECGenParameterSpec;
import java.security.spec.ECParameterSpec;
import java.security.spec.ECPoint;
import java.security.spec.ECPublicKeySpec;
import java.security.spec.X509EncodedKeySpec;

/**
 * Handles the generation of the signed request/response for BioHSM's signing mechanism.
 * This class is stateful and configured through its public fields before processing.
 */
public final class BioSignatureHelper {

    /**
     * Log tag for every exception caught and logged below.
     */
    public final String tag = BioSignatureHelper.class.getSimpleName();

    /* Signature Configuration Parameters */
    public final byte[] prefix = new byte[]{0, 0}; // Static prefix for TLV tag headers
    /**
     * Selects the signing path: 1 uses the Dispatcher in signRequest and the certificate signing
     * key in exchangeSecure, and adds extra nested groups; any other value signs with the
     * repository's signData.
     */
    public int mode = 0;
    /**
     * Written little-endian into both headers; verifyByVersion handles only 1 (raw signature
     * converted to DER) and 2 (signature used as is) and returns false for any other value.
     */
    public short version = (short) 1;
    /**
     * Read only by buildVersionHeader, so it affects the exchange record but not the request
     * record.
     */
    public short keyType = (short) 0x0101;

    /**
     * Used to open SecurePrefs in both signing flows.
     */
    public final Context context;

    public BioSignatureHelper(Context context) {
        this.context = context;
    }

    /**
     * Pads a hexadecimal string with a leading zero if it contains an odd number of characters.
     */
    public static String padHex(String hex) {
        // Example: "21" is returned unchanged and "a" becomes "0a", so Integer.toHexString output
        // always forms whole bytes in the DER hex below.
        return (hex.length() % 2 == 1) ? "0" + hex : hex;
    }

    /**
     * Converts a 16-bit short into a 2-byte little-endian array.
     */
    public static byte[] shortToBytes(short value) {
        // Low byte first: the default keyType 0x0101 gives {01, 01}, and version 2 gives {02, 00}.
        return new byte[]{(byte) (value & 0xFF), (byte) ((value & 0xFF00) >> 8)};
    }

    /**
     * Parses a raw 65-byte uncompressed ECC public key (04 || X || Y).
     */
    public static ECPublicKey rawToEcPublicKey(byte[] raw) throws Exception {
        // Preconditions: non-null, at least 65 bytes, first byte 0x04 (uncompressed point marker);
        // any bytes after the 65th are ignored by the substrings below.
        if (raw == null) {
            throw new Exception("[1000020] RAW 형식의 ECC PublicKey가 입력되지 않았습니다.");
        }
        if (raw.length < 65) {
            throw new Exception("[1000021] RAW 형식의 ECC PublicKey 길이가 올바르지 않습니다.");
        }
        if (raw[0] != (byte) 0x04) {
            throw new Exception("[1000022] RAW 형식의 ECC PublicKey가 아닙니다.");
        }

        String hex = CertStore.getInstance().codec.toHex(raw);
        // Hex characters 2 to 65 are X (bytes 1 to 32) and 66 to 129 are Y (bytes 33 to 64),
        // skipping the leading "04" pair.
        String x = hex.substring(2, 66);
        String y = hex.substring(66, 130);

        // A P-256 key pair is generated only to read its curve parameters, which the point spec
        // below needs.
        KeyPairGenerator kpg = KeyPairGenerator.getInstance("EC");
        kpg.initialize(new ECGenParameterSpec("secp256r1"));
        ECParameterSpec params = ((ECPublicKey) (kpg.generateKeyPair().getPublic())).getParams();

        // The radix-16 BigInteger constructor with no sign character yields non-negative
        // coordinates even when the first hex digit is 8 or higher.
        ECPublicKeySpec pkSpec = new ECPublicKeySpec(new ECPoint(new BigInteger(x, 16), new BigInteger(y, 16)), params);
        return (ECPublicKey) KeyFactory.getInstance("EC").generatePublic(pkSpec);
    }

    public static byte[] zeroFourBytes() {
        // A new array on each call, so callers may place or copy it without sharing state.
        return new byte[]{0, 0, 0, 0};
    }

    /**
     * Converts a raw 64-byte (r || s) ECDSA signature into its DER encoding.
     */
    public static byte[] toDerSignature(byte[] rawSignature) {
        // Requires at least 64 bytes, r being the first 32 and s the next 32; a shorter array
        // makes arraycopy throw.
        byte[] r = new byte[32];
        byte[] s = new byte[32];
        System.arraycopy(rawSignature, 0, r, 0, 32);
        System.arraycopy(rawSignature, 32, s, 0, 32);

        StringBuilder hexDer = new StringBuilder();

        hexDer.append("02");
        // DER INTEGERs are signed, so a component whose top bit is set gets length 33 (0x21) and a
        // 00 prefix, otherwise length 32 (0x20); all 32 bytes are written in either case.
        if ((r[0] & 0xff) >= 0x80) {
            hexDer.append(padHex(Integer.toHexString(33))).append("00");
        } else {
            hexDer.append(padHex(Integer.toHexString(32)));
        }
        hexDer.append(CertStore.getInstance().codec.toHex(r));

        hexDer.append("02");
        if ((s[0] & 0xff) >= 0x80) {
            hexDer.append(padHex(Integer.toHexString(33))).append("00");
        } else {
            hexDer.append(padHex(Integer.toHexString(32)));
        }
        hexDer.append(CertStore.getInstance().codec.toHex(s));

        String sequenceContent = hexDer.toString();
        hexDer.setLength(0);

        // Worked example: with both r and s high-bit the content is 2+33+2+33 = 70 bytes, giving
        // 30 46; with neither it is 68 bytes, giving 30 44. The content never exceeds 70, so a
        // single short-form length byte suffices.
        hexDer.append("30").append(padHex(Integer.toHexString(sequenceContent.length() / 2))).append(sequenceContent);
        return CertStore.getInstance().codec.fromHex(hexDer.toString());
    }

    /**
     * Verifies a signature locally using SHA256withECDSA.
     */
    public final boolean verifySignature(ECPublicKey publicKey, byte[] message, byte[] signature) {
        // Any exception, such as a malformed DER signature or an unusable key, is logged and
        // reported as false instead of propagating.
        try {
            Signature sig = Signature.getInstance("SHA256withECDSA");
            sig.initVerify(publicKey);
            sig.update(message);
            return sig.verify(signature);
        } catch (NullPointerException npe) {
            Logger.error(tag, npe.toString());
        } catch (Exception e) {
            Logger.error(tag, e.toString());
        }
        return false;
    }

    /**
     * Routes signature verification to the correct method based on protocol version.
     * Version 1: Ensures signature is in DER format.
     * Version 2: Uses the signature as-is.
     */
    public final boolean verifyByVersion(byte[] rawPubKey, byte[] message, byte[] signature, short keyTypeCode) {
        try {
            if (version == (short) 1) {
                // Key type 0x0100 means a raw 65-byte uncompressed point; any other code parses
                // the bytes as an X.509 SubjectPublicKeyInfo encoding.
                ECPublicKey publicKey = (keyTypeCode == (short) 0x0100) ?
                        rawToEcPublicKey(rawPubKey) :
                        (ECPublicKey) KeyFactory.getInstance("EC").generatePublic(new X509EncodedKeySpec(rawPubKey));

                // Version 1 signatures are raw r||s and are converted to DER, the form the JCA
                // SHA256withECDSA verifier accepts.
                return verifySignature(publicKey, message, toDerSignature(signature));

            } else if (version == (short) 2) {
                ECPublicKey publicKey = (keyTypeCode == (short) 0x0100) ?
                        rawToEcPublicKey(rawPubKey) :
                        (ECPublicKey) KeyFactory.getInstance("EC").generatePublic(new X509EncodedKeySpec(rawPubKey));

                return verifySignature(publicKey, message, signature);
            }
        } catch (NullPointerException npe) {
            Logger.error(tag, npe.toString());
        } catch (Exception e) {
            Logger.error(tag, e.toString());
        }
        // Reached after a caught exception or when version is neither 1 nor 2.
        return false;
    }

    /**
     * Constructs the 5-byte TLV tag header (Prefix + Type + Version).
     */
    public final byte[] buildTagHeader(byte type) {
        byte[] verBytes = shortToBytes(version);
        // Layout is prefix (2) | type (1) | version little-endian (2); the fixed size of 5 relies
        // on prefix holding two bytes. Example for type 2, version 1: 00 00 02 01 00.
        byte[] header = new byte[5];
        System.arraycopy(prefix, 0, header, 0, prefix.length);
        header[prefix.length] = type;
        System.arraycopy(verBytes, 0, header, prefix.length + 1, 2);
        return header;
    }

    /**
     * Constructs the 7-byte TLV version header (Prefix + Type + Version + KeyType).
     */
    public final byte[] buildVersionHeader() {
        byte[] verBytes = shortToBytes(version);
        byte[] typeBytes = shortToBytes(keyType);
        // Layout is prefix | 01 | version LE | keyType LE; with the defaults this gives 00 00 01
        // 01 00 01 01.
        byte[] header = new byte[7];
        System.arraycopy(prefix, 0, header, 0, prefix.length);
        header[prefix.length] = (byte) 1;
        System.arraycopy(verBytes, 0, header, prefix.length + 1, 2);
        System.arraycopy(typeBytes, 0, header, prefix.length + 3, 2);
        return header;
    }

    /**
     * Builds the signed request record and signs it, retrying until the signature verifies.
     */
    public final byte[] signRequest(byte[] certData, byte[] tid, byte[] payloadHash, byte[] svrString, CertificateRepository storeSrc, byte[] certInfo, String signAlias) {
        byte[] signature = null;
        TlvBuilder response = null;

        try {
            // The outer group holds the nested record followed by the signature over that record's
            // serialized bytes.
            response = new TlvBuilder(0x3E02);

            TlvBuilder recordBuilder = new TlvBuilder(0x3E04);
            recordBuilder.add(svrString, 0x2E0B);
            // Header type 0x01 marks a request without payloadHash and 0x02 one with it; the
            // 0x2E10 field below is then given null or the SHA-256 of payloadHash accordingly.
            recordBuilder.add(buildTagHeader(payloadHash == null ? (byte) 0x01 : (byte) 0x02), 0x2E0E);
            recordBuilder.add(new byte[8], 0x2E0F);
            recordBuilder.add(certData, 0x2E0A);
            if (payloadHash == null) {
                recordBuilder.add(null, 0x2E10);
            } else {
                recordBuilder.add(CertStore.getInstance().hash("SHA-256", payloadHash), 0x2E10);
            }

            recordBuilder.add(tid, 0x2E09);
            recordBuilder.add(zeroFourBytes(), 0x2E0D);

            SecurePrefs prefs = new SecurePrefs(context);
            // The integer stored under signAlias goes into the bio group, so the signed record
            // carries whatever value is stored at call time.
            int stepCount = prefs.getPrefInt(signAlias);
            TlvBuilder bioBuilder = new TlvBuilder(0x3E11);
            bioBuilder.add(BioConstants.BIO_TYPE, 0x2E13);
            bioBuilder.addInt(stepCount);
            recordBuilder.addNested(bioBuilder);

            // The loaded certificate's payload is the key material passed to the signer in every
            // branch below, cloned before each call so the signer gets its own array.
            CertInfoHolder keys = storeSrc.loadCert(certInfo);

            // If mode is enabled (1), send the signed payload along with the request
            TlvBuilder signedBuilder;
            // The signed-response group is added only when mode is 1 and payloadHash is present;
            // its data comes from cryptDirect operation 3 over payloadHash, or is null when the
            // certificate has no payload.
            if (mode == 1 && payloadHash != null) {
                byte[] payloadData = (byte[]) keys.payload;
                byte[] payloadCopy = payloadData == null ? null : payloadData.clone();
                byte[] signedData = payloadCopy == null ? null : Dispatcher.getInstance().cryptDirect(storeSrc.handle, 3, payloadCopy, payloadHash, false);

                signedBuilder = new TlvBuilder(0x3E11);
                signedBuilder.add(BioConstants.SIGNED_RESP, 0x2E13);
                signedBuilder.add(signedData, 0x2E14);
                recordBuilder.addNested(signedBuilder);
            }

            // Serialized once before the loop, so every attempt signs and verifies exactly the
            // same bytes.
            byte[] recordData = recordBuilder.toBytes();
            boolean verified = false;

            // Execute Signing with Retry Logic (Max 3 attempts)
            for (int attempt = 0; attempt < 3 && !verified; attempt++) {
                if (mode == 1) {
                    byte[] payloadData = (byte[]) keys.payload;
                    byte[] payloadCopy = payloadData == null ? null : payloadData.clone();
                    byte[] processData = payloadCopy == null ? null : Dispatcher.getInstance().cryptDirect(storeSrc.handle, 2, payloadCopy, recordData, false);
                    signature = processData;
                    if (signature != null) {
                        String signPublicKey = prefs.getPref("SIGN_PUBLIC_KEY");
                        // With no stored SIGN_PUBLIC_KEY hex, any non-null signature is accepted
                        // without verification; a null signature leaves verified false and moves
                        // to the next attempt.
                        if (signPublicKey != null && !signPublicKey.isEmpty()){
                            byte[] publicKey = CertStore.getInstance().codec.fromHex(signPublicKey);
                            verified = CertStore.getInstance().verifySignature(publicKey, recordData, signature);
                        } else {
                            verified = true;
                        }
                    }
                } else {
                    byte[] payloadData = (byte[]) keys.payload;
                    byte[] payloadCopy = payloadData == null ? null : payloadData.clone();
                    signature = storeSrc.signData(payloadCopy, 1, recordData);
                    if (signature != null) {
                        String signPublicKey = prefs.getPref("SIGN_PUBLIC_KEY");
                        if (signPublicKey != null && !signPublicKey.isEmpty()) {
                            byte[] rawKey = CertStore.getInstance().codec.fromHex(signPublicKey);
                            // Key type 0x0101 makes verifyByVersion parse the stored key as X.509,
                            // while the current version decides whether the signature is converted
                            // to DER.
                            verified = verifyByVersion(rawKey, recordData, signature, (short) 0x0101);
                        } else {
                            verified = true;
                        }

                    }
                }
            }

            // After three failed attempts the last signature is discarded, which makes the method
            // return null.
            if (!verified) {
                signature = null;
            }

            response.addNested(recordBuilder);
            // The signature field follows the nested record inside the outer group.
            response.add(signature, 0x2E06);

        } catch (NullPointerException npe) {
            signature = null;
            Logger.error(tag, npe.toString());
        } catch (Exception e) {
            signature = null;
            Logger.error(tag, e.toString());
        }

        // Only a non-empty verified signature yields the serialized outer group; exceptions caught
        // above leave signature null and so produce null.
        return signature != null && signature.length != 0 && response != null ? response.toBytes() : null;
    }

    /**
     * Builds the secure exchange record and signs it with the client key,
     * retrying until the signature verifies.
     */
    public final byte[] exchangeSecure(byte[] certData, byte[] tid, byte[] svrString, byte[] svrBytes, KeyResult clientKey, CertificateRepository storeSrc, String signAlias) {
        TlvBuilder response = null;
        byte[] signature = null;

        try {
            // The outer group holds the secure record followed by a signature group with the
            // signature and the client key material used for verification.
            response = new TlvBuilder(0x3E01);

            TlvBuilder secureBuilder = new TlvBuilder(0x3E03);
            secureBuilder.add(svrBytes, 0x2E0B);
            secureBuilder.add(buildVersionHeader(), 0x2E0E);
            secureBuilder.add(certData, 0x2E0A);
            secureBuilder.add(tid, 0x2E09);

            byte[] combinedZeros = new byte[8];
            byte[] zeros = zeroFourBytes();
            System.arraycopy(zeros, 0, combinedZeros, 0, 4);
            System.arraycopy(zeroFourBytes(), 0, combinedZeros, 4, 4);
            secureBuilder.add(combinedZeros, 0x2E0D);
            secureBuilder.add(svrString, 0x2E0C);

            // Sets the shared AppConstants field to svrString as URL-safe, unpadded, unwrapped
            // Base64 before signing, so it stays set even if signing later fails.
            AppConstants.encodedAppData = Base64.encodeToString(svrString, Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);

            SecurePrefs prefs = new SecurePrefs(context);
            int stepCount = prefs.getPrefInt(signAlias);
            // Mode 1 also embeds the certificate stored hex-encoded under SIGN_CERT before the bio
            // group; both branches add the same bio group carrying the step count.
            if (mode == 1) {
                TlvBuilder certDataBuilder = new TlvBuilder(0x3E11);
                certDataBuilder.add(BioConstants.CERT_DATA, 0x2E13);
                CertStore certStore = CertStore.getInstance();
                String signCert = prefs.getPref("SIGN_CERT");
                byte[] keyCertBytes = certStore.codec.fromHex(signCert);
                certDataBuilder.add(keyCertBytes, 0x2E14);
                secureBuilder.addNested(certDataBuilder);

                TlvBuilder bioBuilder = new TlvBuilder(0x3E11);
                bioBuilder.add(BioConstants.BIO_TYPE, 0x2E13);
                bioBuilder.addInt(stepCount);
                secureBuilder.addNested(bioBuilder);
            } else {
                TlvBuilder bioBuilder = new TlvBuilder(0x3E11);
                bioBuilder.add(BioConstants.BIO_TYPE, 0x2E13);
                bioBuilder.addInt(stepCount);
                secureBuilder.addNested(bioBuilder);
            }

            byte[] recordData = secureBuilder.toBytes();
            boolean verified = false;
            byte[] localKey = null;

            // Up to three attempts; the public key is stored only when a verified attempt is followed by another loop pass
            for (int attempt = 0; attempt < 3 || verified; attempt++) {
                if (verified) {
                    if (localKey != null) {
                        // The value saved as SIGN_PUBLIC_KEY is the hex of svrString, not the
                        // local key. It is only written when a later loop pass sees verified set,
                        // and the loop condition allows that pass even after the third attempt.
                        prefs.putPref("SIGN_PUBLIC_KEY", CertStore.getInstance().codec.toHex(svrString));
                    }
                    break;
                }
                // Mode 1 signs with certSigKey (signData option 2) and verifies against the public
                // key extracted from certBytes; other modes sign with rawKey and verify through
                // verifyByVersion, treating the key extracted from altKey as a raw point.
                if (mode == 1) {
                    signature = storeSrc.signData(clientKey.certSigKey, 2, recordData);
                    if (signature != null) {
                        localKey = clientKey.certBytes;
                        byte[] localSigningKey = CertStore.getInstance().extractPublicKey(localKey);
                        verified = CertStore.getInstance().verifySignature(localSigningKey, recordData, signature);
                    }
                } else {
                    signature = storeSrc.signData(clientKey.rawKey, 1, recordData);
                    if (signature != null) {
                        localKey = clientKey.altKey;
                        verified = verifyByVersion(CertStore.getInstance().extractPublicKey(localKey), recordData, signature, (short) 0x0100);
                    }
                }
            }

            // No verified signature after the attempts makes the final check return null.
            if (!verified) {
                signature = null;
            }

            TlvBuilder sigBuilder;
            // Both branches use the same group tag; only the key field differs, certBytes in mode
            // 1 and altKey otherwise, matching the key each branch verified against.
            if (mode == 1) {
                sigBuilder = new TlvBuilder(0x3E07);
                sigBuilder.add(signature, 0x2E06);
                sigBuilder.add(clientKey.certBytes, 0x2E05);

            } else {
                sigBuilder = new TlvBuilder(0x3E07);
                sigBuilder.add(signature, 0x2E06);
                sigBuilder.add(clientKey.altKey, 0x2E05);
            }

            // The secure record must precede the signature group in the outer group.
            response.addNested(secureBuilder);
            response.addNested(sigBuilder);

        } catch (NullPointerException npe) {
            signature = null;
            Logger.error(tag, npe.toString());
        } catch (Exception e) {
            signature = null;
            Logger.error(tag, e.toString());
        }

        byte[] result;
        // A result is produced only for a non-empty verified signature with a built response;
        // every other path returns null.
        if (signature != null && signature.length != 0 && response != null) {
            response.toBytes();
            result = response.toBytes();
        } else {
            result = null;
        }
        return result;
    }
}
