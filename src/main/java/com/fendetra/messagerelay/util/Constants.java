/*
 * Gathers shared constants: JSON and bundle key names, message header and body field names, two
 * relay endpoint URLs, integer status codes and cryptographic names. MessageUtil passes
 * AES_ALGORITHM and RSA_ALGORITHM to Cipher.getInstance, SHA_256 to its hash call and ALIAS to the
 * key pair lookup, so these must stay valid names for those calls. Every member is final except
 * USER_TRANSACTION_ID.
 */
package com.fendetra.messagerelay.util;

public class Constants {
	/**
	 * Not final, so it is one process-wide mutable value, null until some code assigns it and
	 * shared by every caller.
	 */
	public static String USER_TRANSACTION_ID;

		public static final String JSON_PROTOCOL = "json_protocol";
		public static final String SERVER_URL = "serverUrl";
		public static final String PUSH_PROTOCOL = "pushProtocol";
		public static final String TYPE = "type";
		public static final String AUTH_TOKEN = "authToken";
		public static final String RELAY_SERVER_URL = "relayServerUrl";
		public static final String MSG_RELAY_KEY = "MsgRelayInfo";
		public static final String TRANSACTION_ID = "transactionId";
		public static final String APP_KEY = "appkey";
		public static final String TID = "tid";

		public static final String PRODUCT_TYPE = "product_type";
		public static final String BUNDLE_TID = "bundleTid";
		public static final String BUNDLE_URL = "bundleUrl";
		public static final String CALLER_URL_SCHEME = "caller_url_scheme";
	//Message headers
		public static final String HEADER = "Header";
		public static final String VERSION = "Version";
		public static final String MAJOR = "Major";
		public static final String MINOR = "Minor";
		public static final String MESSAGE = "Message";
		
		public static final String TOKEN = "Token";
		public static final String CMD = "CMD";
		public static final String MAX_AUTH_COUNT = "MaxAuthCount";
		public static final String STATUS = "Status";
		
		/**
		 * Differs from TID only in case; JSON keys are case-sensitive, so the two name different
		 * fields.
		 */
		public static final String UPPER_TID = "TID";
		public static final String HASH = "Hash";
		
		
	//message body
		public static final String BODY = "Body";
		public static final String DATA = "Data";
		public static final String CIPHER_TEXT = "CipherText";
		public static final String PUBLIC_KEY = "PublicKey";
		public static final String R = "R1";
		public static final String R2 = "R2";
		
		
	
	/**
	 * Both URLs share port and path and differ only in host.
	 */
	public static final String DEBUG_SERVER_URL = "https://relay-test.example:9090/MRS/bo/spi/ReqSPIInterface.do";
	public static final String RELEASE_SERVER_URL = "https://relay.example:9090/MRS/bo/spi/ReqSPIInterface.do";
	
	//Status codes
		public static final int STATUS_PROCESS_WAIT = 300;
		public static final int STATUS_PROCESS_OK = 200;
		public static final int STATUS_PROCESS_FAIL = 400;
		public static final int STATUS_EMPTY_RESPONSE = 404;
		public static final int STATUS_INVALID_AUTHTOKEN = 402;
		public static final int STATUS_INVALID_CMD = 401;
		public static final int STATUS_INVALID_HASH = 403;
		
		public static final int STATUS_EMPTY_HEADER = 405;
		public static final int STATUS_EMPTY_BODY = 406;
	
	/**
	 * Alias of the keystore key pair that MessageUtil fetches on API 23 and above; changing it
	 * selects a different keystore entry.
	 */
	public static final String ALIAS = "FENDETRA";
	public static final String AES_ALGORITHM = "AES/CBC/PKCS5Padding";
	/**
	 * PKCS#1 v1.5 padding caps plaintext at key length minus 11 bytes, so a 2048-bit key decrypts
	 * at most 245 bytes.
	 */
	public static final String RSA_ALGORITHM = "RSA/ECB/PKCS1Padding";
	public static final String SHA_256 = "SHA-256";
	
	public static final String SUCCESS = "success";
	
	

}
