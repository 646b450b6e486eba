/*
 * Decodes a DER-encoded certificate policies structure into public byte-array fields. It walks an
 * outer SEQUENCE of policy entries, each holding a policy OID and an optional list of qualifiers.
 * Every d method takes a start offset and returns the bytes it consumed, so each caller adds the
 * result to its cursor. Fields are overwritten by each entry decoded, so after parsing they hold
 * the values from the last entry that supplied them.
 */
package com.seltavel.cloud.core;

public class CertificatePolicies {
	public byte[] certPolicyId;	
	public byte[] policyQualifierId;	
	public byte[] ia5String;	
	public byte[] bmpString;
	

	public CertificatePolicies(byte[] dec) throws Exception{
		dCertificatePolicies(dec, 0);
	}

	public int dCertPolicyId(byte[] dec, int post) throws Exception{
		DerType PA = Der.dOBJECTIDENTIFIER(dec, post);

		certPolicyId = new byte[PA.len];
		System.arraycopy(PA.dest, 0, certPolicyId, 0, PA.len);

		return PA.ret;
	}

	public int dCertificatePolicies(byte[] dec, int post) throws Exception{
		DerType SEQ = Der.dSEQUENCE(dec, post);

		int limPost = SEQ.len;

		int next = post + SEQ.ret;

		// loop
		while(true) {
			next += dPolicyInformation(dec, next);
			if (next < 0){
				throw new Exception("Invalid parse");
			}

			// Stops once the bytes consumed cover header plus content; with a 2-byte header and
			// len 20 it stops when next - post reaches 22, and that count is returned.
			if (next - post >= limPost + SEQ.ret){
				next -= post;
				break;
			}
		}


		return next;
	}

	public int dPolicyInformation(byte[] dec, int post) throws Exception{
		DerType SEQ = Der.dSEQUENCE(dec, post);
		int limPost = SEQ.len;

		int next = post + SEQ.ret;

		// cert policy
		next += dCertPolicyId(dec, next);

		// Qualifiers are parsed only when the OID did not use up the whole entry.
		if ((next - post) < (limPost + SEQ.ret)){ 
			// optional field
			DerType QUAL = Der.dSEQUENCE(dec, next);

			next += QUAL.ret;

			// loop
			while(true) {
				next += dPolicyQualifierInfo(dec, next);
				if (next < 0){
					throw new Exception("Invalid parse");
				}

				if (next - post >= limPost + QUAL.ret){
					next -= post;
					break;
				}
			}
		} else {
			next -= post;
		}

		return next;
	}

	public int dPolicyQualifierId(byte[] dec, int post) throws Exception{
		DerType PA = Der.dOBJECTIDENTIFIER(dec, post);

		policyQualifierId = new byte[PA.len];
		System.arraycopy(PA.dest, 0, policyQualifierId, 0, PA.len);

		return PA.ret;
	}

	public int dPolicyQualifierInfo(byte[] dec, int post) throws Exception{
		DerType SEQ = Der.dSEQUENCE(dec, post);

		int next = post + SEQ.ret;

		next += dPolicyQualifierId(dec, next);
		next += dQualifier(dec, next);

		return next - post;
	}

	public int dQualifier(byte[] dec, int post) throws Exception{
		int tag = Der.cint(dec[post]);

		int next = post;
		// Tag 0x16 stores an IA5String. Tag 0x30 opens a SEQUENCE whose first element is stored if
		// it is a BMPString (tag 0x1E) and whose content is skipped otherwise. Any other tag
		// throws.
		switch (tag) {
		case 0x16: // IA5STRING
			DerType IA5STRING = Der.dIA5STRING(dec, post);
			ia5String = new byte[IA5STRING.len];
			System.arraycopy(IA5STRING.dest, 0, ia5String, 0, IA5STRING.len);

			next += IA5STRING.ret;
			break;

		case 0x30: // SEQUENCE
			DerType SEQ = Der.dSEQUENCE(dec, post);
			next += SEQ.ret;

			if (Der.cint(dec[next]) == 0x1E) { // BMPSTRING
				DerType BMPSTRING = Der.dBMPSTRING(dec, next);
				bmpString = new byte[BMPSTRING.len];
				System.arraycopy(BMPSTRING.dest, 0, bmpString, 0, BMPSTRING.len);

				next += BMPSTRING.ret;
			} else {
				next += SEQ.len;
			}
			break;

		default:

			throw new Exception ("Tag is not Qualifier");
		}

		return next - post;
	}

}
