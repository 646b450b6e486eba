/*
 * Stand-in for com.fendetra.ccfido.NonTaClient, the FIDO software authenticator of the ccfido
 * library (no jar can be had). Only the members that fidota calls, done with the JCA:
 * - getNonTaDatConf: the attestation keys of CCFido.dat, a run of DER objects: EC PKCS#8 key,
 *   its X.509 certificate, then optionally an RSA PKCS#8 key and its X.509 certificate;
 * - taGenKeyPair(1): a new P-256 user key (eccKey PKCS#8, eccCert X.509 SubjectPublicKeyInfo);
 * - genRawKeyHandle/decRawKeyHandle: the key handle as plain fields (mode, access token, private
 *   key, user, vidRandom), each with a 2-byte big-endian length; it is not wrapped by any key;
 * - nonTaSign/nonTaSignPrivate: alg 1 ECDSA-SHA256 as raw r||s (64 bytes), alg 2 and 3
 *   SHA256withRSA, on a PKCS#8 private key.
 * The toolkit's FIDO info given to the constructor is kept and not read.
 */
package com.fendetra.ccfido;

import com.fendetra.fidota.data.FidoKeyData;
import com.fendetra.fidota.data.RawKeyHandle;

import org.bouncycastle.asn1.ASN1InputStream;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.util.BigIntegers;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.spec.ECGenParameterSpec;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.ArrayList;
import java.util.List;

public class NonTaClient extends FidoClient {

    private final Object fidoInfo;

    public NonTaClient(Object fidoInfo) {
        this.fidoInfo = fidoInfo;
    }

    public FidoKeyData getNonTaDatConf(byte[] ccfidoDat) {
        if (ccfidoDat == null) {
            return null;
        }
        List<byte[]> parts = new ArrayList<>();
        try (ASN1InputStream in = new ASN1InputStream(ccfidoDat)) {
            ASN1Primitive object;
            while ((object = in.readObject()) != null) {
                parts.add(object.getEncoded());
            }
        } catch (IOException e) {
            return null;
        }
        if (parts.size() < 2) {
            return null;
        }
        FidoKeyData data = new FidoKeyData();
        data.eccKey = parts.get(0);
        data.eccCert = parts.get(1);
        if (parts.size() >= 4) {
            data.rsaKey = parts.get(2);
            data.rsaCert = parts.get(3);
        }
        return data;
    }

    public FidoKeyData taGenKeyPair(int type) {
        if (type != 1) {
            return null;
        }
        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("EC");
            generator.initialize(new ECGenParameterSpec("secp256r1"));
            KeyPair pair = generator.generateKeyPair();
            FidoKeyData data = new FidoKeyData();
            data.eccKey = pair.getPrivate().getEncoded();
            data.eccCert = pair.getPublic().getEncoded();
            return data;
        } catch (GeneralSecurityException e) {
            return null;
        }
    }

    public byte[] genRawKeyHandle(byte[] khAccessToken, byte[] privateKey, byte[] user, byte[] vidRandom, short mode) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(mode >> 8);
        out.write(mode);
        for (byte[] field : new byte[][]{khAccessToken, privateKey, user, vidRandom}) {
            byte[] value = field == null ? new byte[0] : field;
            out.write(value.length >> 8);
            out.write(value.length);
            out.write(value, 0, value.length);
        }
        return out.toByteArray();
    }

    public RawKeyHandle decRawKeyHandle(byte[] keyHandle) {
        ByteBuffer in = ByteBuffer.wrap(keyHandle);
        in.getShort();
        byte[][] fields = new byte[4][];
        for (int i = 0; i < fields.length; i++) {
            fields[i] = new byte[in.getShort() & 0xFFFF];
            in.get(fields[i]);
        }
        return new RawKeyHandle(fields[1], fields[3]);
    }

    public byte[] nonTaSign(int alg, byte[] key, byte[] data, Object unused) {
        try {
            if (alg == 1) {
                PrivateKey privateKey = KeyFactory.getInstance("EC").generatePrivate(new PKCS8EncodedKeySpec(key));
                return toRawSignature(sign("SHA256withECDSA", privateKey, data));
            }
            PrivateKey privateKey = KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(key));
            return sign("SHA256withRSA", privateKey, data);
        } catch (GeneralSecurityException | IOException e) {
            return null;
        }
    }

    public byte[] nonTaSignPrivate(int alg, byte[] key, byte[] data, Object unused) {
        return nonTaSign(alg, key, data, unused);
    }

    private static byte[] sign(String algorithm, PrivateKey key, byte[] data) throws GeneralSecurityException {
        Signature signature = Signature.getInstance(algorithm);
        signature.initSign(key);
        signature.update(data);
        return signature.sign();
    }

    private static byte[] toRawSignature(byte[] der) throws IOException {
        ASN1Sequence sequence = ASN1Sequence.getInstance(der);
        byte[] raw = new byte[64];
        System.arraycopy(BigIntegers.asUnsignedByteArray(32, ASN1Integer.getInstance(sequence.getObjectAt(0)).getValue()), 0, raw, 0, 32);
        System.arraycopy(BigIntegers.asUnsignedByteArray(32, ASN1Integer.getInstance(sequence.getObjectAt(1)).getValue()), 0, raw, 32, 32);
        return raw;
    }
}
