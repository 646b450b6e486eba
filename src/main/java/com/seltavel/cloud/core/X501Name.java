/*
 * Parses a DER-encoded X.501 Name from a byte array into one byte-array field per recognised
 * attribute, then builds a comma-separated DN from some of them. The constructor reads the outer
 * SEQUENCE header and hands its content length to dRelativeDistinguishedName, which walks the SETs
 * one by one through dRdnSequence; that method matches each attribute OID and copies the value
 * with dRdnVal. encodeDn runs last because it reads the fields the parse filled in.
 */
package com.seltavel.cloud.core;

public class X501Name {
	public static final int OUMAX = 10;
	public byte[] c; // 국가
	public byte[] cn; // common name
	public byte[] dc; // domain component
	public byte[] e; // email
	public byte[] l; // locality name
	public byte[] o; // organization
	public byte[][] ou = new byte[OUMAX][]; // organization unit
	public int ouCount; // organization unit 수
	public byte[] rdn;
	public byte[] s; // serialNumber
	public byte[] st; // state name
	public byte[] street; // street address
	public int nameLen; // Name 길이
	public byte[] dnBytes; // Distinguished name

	public X501Name(byte[] data, int offset) throws Exception {
		DerType curr = Der.dSEQUENCE(data, offset);
		int tmpLen = curr.len;
		int start = offset + curr.ret;
		// nameLen is the SET bytes consumed plus the SEQUENCE header bytes (start - offset); e.g.
		// a 2-byte header and 30 bytes of SETs give 32.
		setNameLen(dRelativeDistinguishedName(data, start, tmpLen) + start - offset);
		encodeDn();
	}

	public int dRdnSequence(byte[] data, int offset) throws Exception {
		int start = offset;
		DerType curr = Der.dSET(data, offset);
		offset = offset + curr.ret;
		// The SET's header plus its declared content length is returned, so the caller steps to
		// the next SET whether or not the attribute OID matched.
		int tmpLen = curr.ret + curr.len;
		offset = offset + Der.dSEQUENCE(data, offset).ret;

		if (Der.byteCompare(Oid.country, 0, data, offset, Oid.country.length) == 0) {
			offset = offset + Oid.country.length;
			c = dRdnVal(data, offset);
			offset += c.length + 2;
		} else if (Der.byteCompare(Oid.organizationName, 0, data, offset, Oid.organizationName.length) == 0) {
			offset = offset + Oid.organizationName.length;
			o = dRdnVal(data, offset);
			offset += o.length + 2;
		} else if (Der.byteCompare(Oid.organizationalUnit, 0, data, offset, Oid.organizationalUnit.length) == 0) {
			offset = offset + Oid.organizationalUnit.length;
			ou[ouCount] = dRdnVal(data, offset);
			offset = offset + ou[ouCount].length + 2;
			ouCount++;
			// The check runs after the value is stored, so a name with ten OU attributes throws on
			// the tenth.
			if (ouCount >= OUMAX)
				throw new Exception("ou count is larger than " + OUMAX);
		} else if (Der.byteCompare(Oid.commonName, 0, data, offset, Oid.commonName.length) == 0) {
			offset = offset + Oid.commonName.length;
			cn = dRdnVal(data, offset);
			offset += cn.length + 2;
		} else if (Der.byteCompare(Oid.serialNumber, 0, data, offset, Oid.serialNumber.length) == 0) {
			offset = offset + Oid.serialNumber.length;
			s = dRdnVal(data, offset);
			offset += s.length + 2;
		} else if (Der.byteCompare(Oid.localityName, 0, data, offset, Oid.localityName.length) == 0) {
			offset = offset + Oid.localityName.length;
			l = dRdnVal(data, offset);
			offset += l.length + 2;
		} else if (Der.byteCompare(Oid.stateOrProvinceName, 0, data, offset, Oid.stateOrProvinceName.length) == 0) {
			offset = offset + Oid.stateOrProvinceName.length;
			st = dRdnVal(data, offset);
			offset += st.length + 2;
		} else if (Der.byteCompare(Oid.streetAddress, 0, data, offset, Oid.streetAddress.length) == 0) {
			offset = offset + Oid.streetAddress.length;
			street = dRdnVal(data, offset);
			offset += street.length + 2;
		} else if (Der.byteCompare(Oid.dnQualifier, 0, data, offset, Oid.dnQualifier.length) == 0) {
			offset = offset + Oid.dnQualifier.length;
			rdn = dRdnVal(data, offset);
			offset += rdn.length + 2;
		} else if (Der.byteCompare(Oid.domainComponent, 0, data, offset, Oid.domainComponent.length) == 0) {
			offset = offset + Oid.domainComponent.length;
			dc = dRdnVal(data, offset);
			offset += dc.length + 2;
		} else if (Der.byteCompare(Oid.emailAddress, 0, data, offset, Oid.emailAddress.length) == 0) {
			offset = offset + Oid.emailAddress.length;
			e = dRdnVal(data, offset);
			offset += e.length + 2;
		} else { // unsupported field
			return tmpLen;
		}
		return tmpLen; // 이번 SET이 차지한 byte 수
	}

	public byte[] dRdnVal(byte[] data, int offset) throws Exception {
		// Only these four string tags are accepted; any other value tag throws, and offset now
		// points at the length bytes.
		switch (data[offset++]) {
		case 19: // PrintableString
		case 12: // UTF8String
		case 20: // TeletexString
		case 22: // IA5String
			break;
		default:
			throw new Exception("Invalid RDN tag");
		}	
		// len.ret skips the length header and len.len bytes of content are copied raw, with no
		// character decoding.
		DerType len = Der.getLen(data, offset);
		byte[] temp = new byte[len.len];
		System.arraycopy(data, offset + len.ret, temp, 0, temp.length);
		return temp;
	}

	public int dRelativeDistinguishedName(byte[] data, int offset, int len) throws Exception {
		int tmpLen = 0;
		// The do-while parses at least one SET even when len is 0; it stops once the summed SET
		// sizes reach len or the sum turns negative, and returns that sum.
		do {
			int i = dRdnSequence(data, offset + tmpLen);
			tmpLen = tmpLen + i;
		} while (tmpLen < len && tmpLen >= 0);
		return tmpLen;
	}
	
	public void encodeDn() throws Exception{
		// "cn=...,ou=...,o=...,c=..." 형식의 DN 생성
		StringBuffer buf = new StringBuffer();
		// Only cn, each ou in parse order, o and c are written; e.g. cn "a", ou "b", c "KR" yields
		// "cn=a,ou=b,c=KR" once the trailing comma is cut. Bytes are turned into text with the
		// platform default charset.
		if (cn != null) { buf.append("cn=");buf.append(new String(cn));buf.append(','); }
		for(int i=0 ; i<ouCount ; i++){
			buf.append("ou=");buf.append(new String(ou[i]));buf.append(',');
		}
		if (o != null) { buf.append("o=");buf.append(new String(o));buf.append(','); }
		if (c != null) { buf.append("c=");buf.append(new String(c));buf.append(','); }
		if (buf.length() > 0)
			buf.setLength(buf.length() - 1);
		dnBytes = buf.toString().getBytes();
	}
	

	public byte[] getC() {
			return c;
	}

	public byte[] getCn() {
			return cn;
	}

	public byte[] getDc() {
			return dc;
	}

	public byte[] getDn() {
			return dnBytes;
	}

	public byte[] getE() {
			return e;
	}

	public byte[] getL() {
			return l;
	}

	public int getNameLen() {
			return nameLen;
	}

	public byte[] getO() {
			return o;
	}

	/**
	 * The whole OUMAX-sized array is returned; only the first ouCount entries were filled by the
	 * parse.
	 */
	public byte[][] getOu() {
			return ou;
	}

	public byte[] getRdn() {
			return rdn;
	}

	public byte[] getS() {
			return s;
	}

	public byte[] getSt() {
			return st;
	}

	public byte[] getStreet() {
			return street;
	}

	/**
	 * The parameter l shadows the locality field; only nameLen is assigned.
	 */
	public void setNameLen(int l) {
			nameLen = l;
	}
}
