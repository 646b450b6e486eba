/*
 * Validates an encoded license and reports the outcome as a string map. decodeLicense turns the
 * license into at least five '|'-separated fields. parseLicenseResult, reached through
 * verifyLicense, then sets up the certificate toolkit, and for some modes checks the license with
 * it, before reading field 3 into the map. Field 4 goes to the toolkit: as its app key in mode
 * 100, and as the second checkLicense argument in modes 200 and 300. Setup calls static setters on
 * CertToolkitMgr and Constants before any check runs.
 */
package com.fendetra.fidota.util;

import android.content.Context;
import android.util.Base64;

import com.fendetra.android.core.CertToolkitMgr;
import com.fendetra.exception.USToolkitException;
import com.fendetra.fidota.common.Constants;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class LicenseCheck {

	public String licenseBIOInfo;
	public String licenseTypeInfo;
	
	/**
	 * Returns a map whose "Result" key is SUCCESS or FAIL, plus BIOType, TypeInfo, TaInfo and
	 * CompanyCode taken from '$'-separated segments of decoded field 3. nAuth picks the check: 100
	 * only sets up the toolkit from field 4, while 200 and 300 check licenseKey against field 4
	 * using the appKey passed in. All three branches parse field 3 in the same way.
	 */
	private Map<String, String> parseLicenseResult(Context mCon, String license, String appKey, String licenseKey, int nAuth) {
		Map<String, String> Result = new HashMap<>();
		
		String[] decodeResult = decodeLicense(license);

		// An undecodable license, or an nAuth other than 100, 200 or 300, leaves the map empty,
		// with no "Result" key at all.
		if (decodeResult == null) {
		} else if (nAuth == 100) {
			// In this mode the app key comes from the license itself (field 4), not from the
			// appKey argument.
			if (initToolkit(mCon, decodeResult)) {
				if (decodeResult[3] != null) {
					// split takes a regex, so '$' is escaped; unescaped it would match the end of
					// input and nothing would be split.
					String[] sTemp = decodeResult[3].split("\\$");

					// A first segment of "T" plus eight digits is an expiry date, which moves the
					// four info segments to indices 1 to 4; a "T" segment of any other length
					// fails. Any other first segment means there is no expiry and the info starts
					// at index 0.
					if (sTemp[0].substring(0, 1).equals("T")) {
						if (sTemp[0].length() == 9) {
							// Both dates are yyyyMMdd read as integers, so numeric order matches
							// calendar order, and because of <= the license still passes on its
							// expiry day.
							int nLicenseDay = Integer.parseInt(sTemp[0].substring(1, 9).trim());
							int nCurrentDay = Integer.parseInt(new SimpleDateFormat("yyyyMMdd", Locale.KOREA).format(new Date()).trim());
							
							if (nCurrentDay <= nLicenseDay) {
								boolean mIsFail = false;
								
								// Each info segment must be non-blank after trimming; a blank one
								// sets FAIL, but the segments that passed are still put in the
								// map.
								if (sTemp[1] != null && (sTemp[1].trim().length() > 0)) {
									Result.put("BIOType", sTemp[1].trim());
								} else {
									mIsFail = true;
								}
								if (sTemp[2] != null && (sTemp[2].trim().length() > 0)) {
									Result.put("TypeInfo", sTemp[2].trim());
								} else {
									mIsFail = true;
								}
								if (sTemp[3] != null && (sTemp[3].trim().length() > 0)) {
									Result.put("TaInfo", sTemp[3].trim());
								} else {
									mIsFail = true;
								}
								if (sTemp[4] != null && (sTemp[4].trim().length() > 0)) {
									Result.put("CompanyCode", sTemp[4].trim());
								} else {
									mIsFail = true;
								}
								
								if (mIsFail) {
									Result.put("Result", "FAIL");
								} else {
									Result.put("Result", "SUCCESS");
								}
							} else {
								Result.put("Result", "FAIL");
							}
						} else {
							Result.put("Result", "FAIL");
						}
					} else {
						// No expiry segment, so segments 0 to 3 hold the info.
						boolean mIsFail = false;

						if (sTemp[0] != null && (sTemp[0].trim().length() > 0)) {
							Result.put("BIOType", sTemp[0].trim());
						} else {
							mIsFail = true;
						}
						if (sTemp[1] != null && (sTemp[1].trim().length() > 0)) {
							Result.put("TypeInfo", sTemp[1].trim());
						} else {
							mIsFail = true;
						}
						if (sTemp[2] != null && (sTemp[2].trim().length() > 0)) {
							Result.put("TaInfo", sTemp[2].trim());
						} else {
							mIsFail = true;
						}
						if (sTemp[3] != null && (sTemp[3].trim().length() > 0)) {
							Result.put("CompanyCode", sTemp[3].trim());
						} else {
							mIsFail = true;
						}
						
						if (mIsFail) {
							Result.put("Result", "FAIL");
						} else {
							Result.put("Result", "SUCCESS");
						}
					}
				} else {
					Result.put("Result", "FAIL");
				}
			} else {
				Result.put("Result", "FAIL");
			}
		} else if (decodeResult != null) {
			// Mode 200 checks licenseKey through checkLicenseKey, then reads field 3 as mode 100
			// does; a failed check gives FAIL without reading it.
			if (nAuth == 200) {
				boolean result = checkLicenseKey(mCon, licenseKey, appKey, decodeResult);
	
				if (result) {
					Result = new HashMap<>();
	
					if (decodeResult[3] != null) {
						String[] sTemp = decodeResult[3].split("\\$");
	
						if ( sTemp[0].substring(0,  1).equals("T") ) {
							if (sTemp[0].length() == 9) {
								int nLicenseDay 	= Integer.parseInt(sTemp[0].substring(1, 9).trim());
								int nCurruntDay 	= Integer.parseInt (new SimpleDateFormat("yyyyMMdd", Locale.KOREA).format(new Date()).trim());
								
								if ( nCurruntDay <= nLicenseDay ) {
									boolean mIsFail = false;
									
									if (sTemp[1] != null && (sTemp[1].trim().length() > 0)) {
										Result.put("BIOType", sTemp[1].trim());
									} else {
										mIsFail = true;
									}
									if (sTemp[2] != null && (sTemp[2].trim().length() > 0)) {
										Result.put("TypeInfo", sTemp[2].trim());
									} else {
										mIsFail = true;
									}
									if (sTemp[3] != null && (sTemp[3].trim().length() > 0)) {
										Result.put("TaInfo", sTemp[3].trim());
									} else {
										mIsFail = true;
									}
									if (sTemp[4] != null && (sTemp[4].trim().length() > 0)) {
										Result.put("CompanyCode", sTemp[4].trim());
									} else {
										mIsFail = true;
									}
	
									if (mIsFail) {
										Result.put("Result", "FAIL");
									} else {
										Result.put("Result", "SUCCESS");
									}
								} else {
									Result.put("Result", "FAIL");
								}
							} else {
								Result.put("Result", "FAIL");
							}
						} else {
							boolean mIsFail = false;
	
							if (sTemp[0] != null && (sTemp[0].trim().length() > 0)) {
								Result.put("BIOType", sTemp[0].trim());
							} else {
								mIsFail = true;
							}
							if (sTemp[1] != null && (sTemp[1].trim().length() > 0)) {
								Result.put("TypeInfo", sTemp[1].trim());
							} else {
								mIsFail = true;
							}
							if (sTemp[2] != null && (sTemp[2].trim().length() > 0)) {
								Result.put("TaInfo", sTemp[2].trim());
							} else {
								mIsFail = true;
							}
							if (sTemp[3] != null && (sTemp[3].trim().length() > 0)) {
								Result.put("CompanyCode", sTemp[3].trim());
							} else {
								mIsFail = true;
							}
	
							if (mIsFail) {
								Result.put("Result", "FAIL");
							} else {
								Result.put("Result", "SUCCESS");
							}
						}
					} else {
						Result.put("Result", "FAIL");
					}
				} else {
					Result.put("Result", "FAIL");
				}
			} else if (nAuth == 300) {
				// Same flow as mode 200, but through verifyLicenseKey.
				boolean result = verifyLicenseKey(mCon, licenseKey, appKey, decodeResult);
	
				if (result) {
					Result = new HashMap<>();
	
					if (decodeResult[3] != null) {
						String[] sTemp = decodeResult[3].split("\\$");
	
						if ( sTemp[0].substring(0,  1).equals("T") ) {
							if (sTemp[0].length() == 9) {
								int nLicenseDay 	= Integer.parseInt(sTemp[0].substring(1, 9).trim());
								int nCurruntDay 	= Integer.parseInt (new SimpleDateFormat("yyyyMMdd", Locale.KOREA).format(new Date()).trim());
								
								if ( nCurruntDay <= nLicenseDay ) {
									boolean mIsFail = false;
									
									if (sTemp[1] != null && (sTemp[1].trim().length() > 0)) {
										Result.put("BIOType", sTemp[1].trim());
									} else {
										mIsFail = true;
									}
									if (sTemp[2] != null && (sTemp[2].trim().length() > 0)) {
										Result.put("TypeInfo", sTemp[2].trim());
									} else {
										mIsFail = true;
									}
									if (sTemp[3] != null && (sTemp[3].trim().length() > 0)) {
										Result.put("TaInfo", sTemp[3].trim());
									} else {
										mIsFail = true;
									}
									if (sTemp[4] != null && (sTemp[4].trim().length() > 0)) {
										Result.put("CompanyCode", sTemp[4].trim());
									} else {
										mIsFail = true;
									}
	
									if (mIsFail) {
										Result.put("Result", "FAIL");
									} else {
										Result.put("Result", "SUCCESS");
									}
								} else {
									Result.put("Result", "FAIL");
								}
							} else {
								Result.put("Result", "FAIL");
							}
						} else {
							boolean mIsFail = false;
	
							if (sTemp[0] != null && (sTemp[0].trim().length() > 0)) {
								Result.put("BIOType", sTemp[0].trim());
							} else {
								mIsFail = true;
							}
							if (sTemp[1] != null && (sTemp[1].trim().length() > 0)) {
								Result.put("TypeInfo", sTemp[1].trim());
							} else {
								mIsFail = true;
							}
							if (sTemp[2] != null && (sTemp[2].trim().length() > 0)) {
								Result.put("TaInfo", sTemp[2].trim());
							} else {
								mIsFail = true;
							}
							if (sTemp[3] != null && (sTemp[3].trim().length() > 0)) {
								Result.put("CompanyCode", sTemp[3].trim());
							} else {
								mIsFail = true;
							}
	
							if (mIsFail) {
								Result.put("Result", "FAIL");
							} else {
								Result.put("Result", "SUCCESS");
							}
						}
					} else {
						Result.put("Result", "FAIL");
					}
				} else {
					Result.put("Result", "FAIL");
				}
			}
		}
		
		return Result;
	}

	/**
	 * Registers sAppKey with the toolkit and Constants, then asks the toolkit to check sLicenseKey
	 * against decoded field 4. A USToolkitException is logged and turned into false.
	 */
	private boolean verifyLicenseKey(Context mCon, String sLicenseKey, String sAppKey, String[] Result) {
		boolean mbResult = false;
		try {
			CertToolkitMgr.SetAppInfo(mCon, sAppKey);
			Constants.setFidoUnisignKey(sAppKey);
			Constants.mJusToolkit.init(sAppKey);
			
			mbResult = CertToolkitMgr.getInstance().checkLicense(sLicenseKey, Result[4]);
		} catch ( USToolkitException e) {
			LogUtil.error(LicenseCheck.class.getSimpleName(), "USToolkitException occurred (" + e.getMessage() + ")");
			mbResult = false;
		}

		return mbResult;
	}

	/**
	 * Sets up the toolkit with decoded field 4 as the app key. Returns true once an instance
	 * exists, and false when none does or when setup throws USToolkitException.
	 */
	private boolean initToolkit(Context mCon, String[] Result) {
		try {
			CertToolkitMgr.SetAppInfo(mCon, Result[4]);
			Constants.setFidoUnisignKey(Result[4]);
			Constants.mJusToolkit.init(Result[4]);

			if (CertToolkitMgr.getInstance() != null) {
				return true;
			}
		} catch ( USToolkitException e) {
			LogUtil.error(LicenseCheck.class.getSimpleName(), "USToolkitException occurred (" + e.getMessage() + ")");
		}

		return false;
	}
	
	/**
	 * Public entry point: licenseJson is the encoded license that decodeLicense reads, and
	 * ClientKey is passed on as the app key.
	 */
	public Map<String, String> verifyLicense(Context mCon, String licenseJson, String ClientKey, String licenseKey, int nAuth) {
		return parseLicenseResult(mCon, licenseJson, ClientKey, licenseKey, nAuth);
	}

	/**
	 * The app key is set before checkLicense runs, so the check uses a toolkit set up with it.
	 */
	private boolean checkLicenseKey(Context mCon, String sLicenseKey, String sAppKey, String[] Result) {
		boolean mbResult = false;

		try {
			CertToolkitMgr.SetAppInfo(mCon, sAppKey);
			Constants.setFidoUnisignKey(sAppKey);
			Constants.mJusToolkit.init(sAppKey);
			mbResult = CertToolkitMgr.getInstance().checkLicense(sLicenseKey, Result[4]);
		} catch ( USToolkitException e) {
			LogUtil.error(LicenseCheck.class.getSimpleName(), "USToolkitException occurred (" + e.getMessage() + ")");
			mbResult = false;
		}
		return mbResult;
	}
	
	/**
	 * Static access to decodeLicense through a throwaway instance; returns null when the license
	 * has fewer than five fields.
	 */
	public static String[] decode(String sLicense) {
		return new LicenseCheck().decodeLicense(sLicense);
	}

	// Base64-decodes the license, XORs it with the fixed key and splits it on '|'
	private String[] decodeLicense(String sLicense) {
		final String SPLITTER = "|", LICENSE_KEY = "CROSSCERTLICENSE";
		final int KEY_LEN = 16;
	
		String[] mArrResult;
		String mDecodeResult = null;
	
		// Malformed Base64 makes Base64.decode throw IllegalArgumentException, which is not caught
		// here.
		byte[] baEncodeData = Base64.decode(sLicense, Base64.NO_PADDING);
	
		char[] caEncodeData 	= new char[baEncodeData.length];
		char[] caKey 						= LICENSE_KEY.toCharArray();

		// Each byte is widened to one char, so the decoded text has as many chars as there are
		// decoded bytes.
		for (int i = 0; i < baEncodeData.length; ++i ) {
			caEncodeData[i] = (char)baEncodeData[i];
		}

		// The 16-char key repeats: byte 17 is XORed with key char 17 % 16 = 1, its second char.
		for (int i = 0; i < caEncodeData.length; ++i) {
			caEncodeData[i] = (char) (caEncodeData[i] ^ caKey[i %KEY_LEN]);
		}
	
		mDecodeResult = new String(caEncodeData);
	
		// The pipe is escaped because split reads a regex, and a bare '|' would match the empty
		// string between every char.
		mArrResult = mDecodeResult.split("\\" + SPLITTER);
	
		// The callers read fields 0 to 4 (4 is the app key), so a licence with fewer fields is not one.
		if (mArrResult != null && mArrResult.length > 4) {
			return mArrResult;
		}
	
		return null;
	}

}
