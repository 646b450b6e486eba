package com.ixnelia.android.core;

import com.fendetra.exception.USToolkitException;

import java.io.File;

/**
 * 인증서 VO
 *  
 */
public class CertV {

	public final static int CERT_TYPE_USER = 3;// 일반 사용자

	/**
	 * Toolkit handle set by initCert. It stays 0 until certInit succeeds.
	 */
	private long hCertObj;

	private String version;// 버전
	private String serial;// serial number
	private String signatureAlgorithm;// 서명 알고리즘
	private int signAlgType;// 서명 알고리즘 타입
	private String issuerDN;// 발급자
	private String certValidityNotBefore;// 유효기간 시작일
	private String certValidityNotAfter;// 유효기간 종료일
	private String subjectDN;// 주체자
	private String publicKeyAlgorithm;// 공개키 알고리즘
	private int pubkeyAlgType;// 공개키 알고리즘 타입
	private String publicKeyInfo;// 공개키 정보
	private String authorityKeyIdentifierInfo;// AuthorityKeyIdentifier
	private String keyUsage;// 키용도
	private String certPolicy;// 인증서 정책
	private String certCPS;// CPS URI
	private String certUserNotice;// User Notice
	private String ocspAddress;// OCSP 주소
	private String crldp;// CRL 배포 지점

	/**
	 * Fixed at construction. Compare it with CERT_TYPE_USER.
	 */
	private final int certType;

	private String filePath;// 인증서 저장 경로

	private byte[] signCert;// 서명용 인증서 binary

	private byte[] bkmCert;// 키 관리용 인증서 binary

	private CertV caCert;// CA 인증서

	/**
	 * 
	 * @param filePath	인증서 저장 경로
	 * @param certType	인증서 종류
	 */
	public CertV(String filePath, int certType) {
		this.filePath = filePath;
		this.certType = certType;
	}

	/**
	 * Stores the given array itself, and getBKMCert hands back that same reference.
	 */
	void setBkmCert(byte[] bkmCert) {
		this.bkmCert = bkmCert;
	}

	void setSignCert(byte[] signCert) {
		this.signCert = signCert;
	}

	void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	@Override
	protected void finalize() throws Throwable {
		super.finalize();

		this.finalizeCert();
	}

	/**
	 * 인증서 해제 
	 */
	public void finalizeCert() throws USToolkitException 
	{
		if (this.hCertObj != 0) {
			CertToolkitMgrV.getInstance().certFinalize(this.hCertObj);
			this.hCertObj = 0;
		}
	}

	/**
	 * AuthorityKeyIdentifier 반환
	 */
	public String getAuthorityKeyIdentifierInfo() {
		return this.authorityKeyIdentifierInfo;
	}

	/**
	 * 인증서 BKMCert 획득
	 */
	public byte[] getBKMCert() {
		return bkmCert;
	}

	/**
	 * 인증서 BKMPriKey 획득
	 */
	public byte[] getBKMPriKey() {
		// The key-management private key is read from "kmPri.key" in the filePath directory. A
		// missing file or any read error returns null rather than throwing.
		File sFile = new File(filePath, "kmPri.key");
		byte[] kmCert = null;
		try {
			if (sFile.exists()) {
				kmCert = CertUtilV.readFileToByteArray(sFile);
			}
		} catch (Exception e) {}
		return kmCert;
	}

	/**
	 * 인증서 BSignCert 획득
	 */
	public byte[] getBSignCert() {
		return signCert;
	}

	/**
	 * 인증서 BSignPriKey 획득
	 */
	public byte[] getBSignPriKey() {
		// Same as getBKMPriKey, but reads "signPri.key". The local name kmCert holds the signing
		// private key bytes.
		File sFile = new File(filePath, "signPri.key");
		byte[] kmCert = null;
		try {
			if (sFile.exists()) {
				kmCert = CertUtilV.readFileToByteArray(sFile);
			}
		} catch (Exception e) {}
		return kmCert;
	}

	/**
	 * CACert 획득
	 */
	public CertV getCACert() {
		return this.caCert;
	}

	/**
	 * CRL 배포지점 반환
	 */
	public String getCRLDP() {
		return this.crldp;
	}

	/**
	 * CPS URI 정보 반환
	 */
	public String getCertCPS() {
		return this.certCPS;
	}

	/**
	 * 인증서 정책 반환
	 */
	public String getCertPolicy() {
		return this.certPolicy;
	}

	/**
	 * 인증서 사용 구분 반환
	 */
	public int getCertType() {
		return this.certType;
	}

	/**
	 * User Notice 반환
	 */
	public String getCertUserNotice() {
		return this.certUserNotice;
	}

	/**
	 * 인증서 유효기간(종료일) 반환
	 */
	public String getCertValidityNotAfter() {
		return this.certValidityNotAfter;
	}

	/**
	 * 인증서 유효기간(시작일) 반환
	 */
	public String getCertValidityNotBefore() {
		return this.certValidityNotBefore;
	}

	/**
	 * 인증서 경로 반환
	 */
	public String getFilePath() {
		return this.filePath;
	}

	/**
	 * hCertObj 반환
	 */
	public long getHCertObj() {
		return this.hCertObj;
	}


	/**
	 * 발급자 반환
	 */
	public String getIssuerDN() {
		return this.issuerDN;
	}

	/**
	 * 인증서 키 용도 반환
	 */
	public String getKeyUsage() {
		return this.keyUsage;
	}

	/**
	 * OCSP 주소 반환
	 */
	public String getOCSPAddress() {
		return this.ocspAddress;
	}


	/**
	 * 공개키 알고리즘 타입 반환
	 */
	public int getPubkeyAlgType() {
		return this.pubkeyAlgType;
	}

	/**
	 * 공개키 알고리즘 반환
	 */
	public String getPublicKeyAlgorithm() {
		return this.publicKeyAlgorithm;
	}

	/**
	 * 공개키 정보 반환
	 */
	public String getPublicKeyInfo() {
		return this.publicKeyInfo;
	}

	/**
	 * serial number 반환
	 */
	public String getSerial() {
		return this.serial;
	}

	/**
	 * 서명 알고리즘 타입 반환
	 */
	public int getSignAlgType() {
		return this.signAlgType;
	}

	/**
	 * 서명 알고리즘 반환
	 */
	public String getSignatureAlgorithm() {
		return this.signatureAlgorithm;
	}


	/**
	 * 주체자 반환
	 */
	public String getSubjectDN() {
		return this.subjectDN;
	}


	/**
	 * 버전 반환
	 */
	public String getVersion() {
		return this.version;
	}

	/**
	 * 인증서 정보 초기화
	 */
	public void initCert() throws USToolkitException {
		// signCert must already be set, through setSignCert or setBSignCertB64, before this runs.
		// A failed certInit is thrown to the caller, before any field is read. Each later step
		// catches its own exception, so one failed lookup leaves only that field null or 0 and the
		// rest still load.
		long hOldCertObj = this.hCertObj;
		this.hCertObj = CertToolkitMgrV.getInstance().certInit(this.signCert);
		if (hOldCertObj != 0 && hOldCertObj != this.hCertObj) {
			CertToolkitMgrV.getInstance().certFinalize(hOldCertObj);
		}

		try {
			version = CertToolkitMgrV.getInstance().certGetVersion(hCertObj);
		} catch (Exception e) {
		}

		try {
			serial = CertToolkitMgrV.getInstance().certGetSerial(hCertObj);
		} catch (Exception e) {
		}

		try {
			signatureAlgorithm = CertToolkitMgrV.getInstance().certGetSignatureAlgorithm(hCertObj);
		} catch (Exception e) {
		}

		try {
			issuerDN = CertToolkitMgrV.getInstance().certGetIssuerDN(hCertObj);
		} catch (Exception e) {
		}

		try {
			certValidityNotBefore = CertToolkitMgrV.getInstance().certGetCertValidityNotBefore(hCertObj);
		} catch (Exception e) {
		}

		try {
			certValidityNotAfter = CertToolkitMgrV.getInstance().certGetCertValidityNotAfter(hCertObj);
		} catch (Exception e) {
		}

		try {
			subjectDN = CertToolkitMgrV.getInstance().certGetSubjectDN(hCertObj);
		} catch (Exception e) {
		}

		try {
			publicKeyAlgorithm = CertToolkitMgrV.getInstance().certGetPublicKeyAlgorithm(hCertObj);
		} catch (Exception e) {
		}

		try {
			publicKeyInfo = CertToolkitMgrV.getInstance().certGetPublicKeyInfo(hCertObj);
		} catch (Exception e) {}

		try {
			authorityKeyIdentifierInfo = CertToolkitMgrV.getInstance().certGetAuthorityKeyIdentifierInfo(hCertObj);
		} catch (Exception e) {}

		try {
			keyUsage = CertToolkitMgrV.getInstance().certGetKeyUsage(hCertObj);
		} catch (Exception e) {}

		try {
			certPolicy = CertToolkitMgrV.getInstance().certGetCertPolicy(hCertObj);
		} catch (Exception e) {}

		try {
			certCPS = CertToolkitMgrV.getInstance().certGetCertCPS(hCertObj);
		} catch (Exception e) {}

		try {
			certUserNotice = CertToolkitMgrV.getInstance().certGetCertUserNotice(hCertObj);
		} catch (Exception e) {}

		try {
			ocspAddress = CertToolkitMgrV.getInstance().certGetOCSPAddress(hCertObj);
		} catch (Exception e) {}

		try {
			crldp = CertToolkitMgrV.getInstance().certGetCRLDP(hCertObj);
		} catch (Exception e) {}

		try {
			pubkeyAlgType = CertToolkitMgrV.getInstance().certGetPublicKeyAlgorithmType(hCertObj);
		} catch (Exception e) {}

		try {
			signAlgType = CertToolkitMgrV.getInstance().certGetSignAlgType(hCertObj);
		} catch (Exception e) {}

	}

	void ignoreBytes(byte[] bytes) {}

	/**
	 * 인증서 BKM Cert 설정 (B64형식)
	 */
	public void setBKMCertB64(String bKmCert) {
		// Decodes Base64 and replaces any bkmCert set earlier.
		bkmCert = CertToolkitMgrV.getInstance().utilBase64Decode(bKmCert);
	}

	/**
	 * 인증서 BSignCert 설정(B64형식)
	 */
	public void setBSignCertB64(String bSignCert) {

		// Replaces signCert, so initCert has to be called again for the parsed fields to match the
		// new certificate.
		this.signCert = CertToolkitMgrV.getInstance().utilBase64Decode(bSignCert);
	}
}
