package com.fendetra.fidota.tlv;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Node of a little-endian TLV tree: 2-byte tag, 2-byte length, then value. Adding a child both
 * records it in subTLVs and appends its full encoded bytes to this node's value.
 */
public class TLVData
{
	private int tag;
	private int valueLength = 0;
	private ArrayList<Byte> value;
	private ArrayList<TLVData> subTLVs;
	
	public TLVData(int tag)
	{
		this.tag = tag;
		this.value = new ArrayList<Byte>();
		this.subTLVs = new ArrayList<TLVData>();
	}
	
	/**
	 * Depth-first search that returns this node or the first matching descendant in insertion
	 * order, or null when no node has the tag.
	 */
	public TLVData getDataWithTag(int tag)
	{
		TLVData retVal = null;
		
		if(this.tag == tag)
		{
			retVal = this;
		}
		else
		{
			for(TLVData tlv : subTLVs)
			{
				retVal = tlv.getDataWithTag(tag);
				if(retVal != null){
					break;
				}
			}
		}
		
		return retVal;
	}
	
	public int getLength()
	{
		return valueLength;
	}
	
	public ArrayList<TLVData> getSubTLVList(){
		return subTLVs;
	}
	
	/**
	 * Builds the 4-byte header from getLength(), not from the stored byte count. For tag 0x0102
	 * with 3 value bytes the result is 02 01 03 00 followed by the value.
	 */
	public byte[] getTLVData() {
		byte[] value = getValue();
		int dataLen = value != null ? value.length : 0;
		
		//[Tag, Length, Value] 순으로 byte array 생성
		byte [] tlvData = new byte[dataLen + 4];
		
		//Tag
		int tag = getTag() & 0xFFFF;
		tlvData[0] = lowByte(tag);
		tlvData[1] = highByte(tag);
		
		//Length
		int len = getLength() & 0x0000FFFF;
		tlvData[2] = lowByte(len);
		tlvData[3] = highByte(len);
			
		//Value
		if(dataLen > 0){
			System.arraycopy(value, 0, tlvData, 4, value.length);
		}
		
		return tlvData;
	}

	public int getTag() { return tag; }
	
	/**
	 * Returns a fresh copy of the value bytes, or null when nothing has been added, so callers
	 * must handle null rather than an empty array.
	 */
	public byte[] getValue()
	{
		Iterator<Byte> it = value.iterator();
		byte[] retVal = new byte[value.size()];
		
		if(value.size() > 0)
		{
			for(int i = 0; i < value.size(); ++i)
			{
				if(it.hasNext()) { retVal[i] = it.next(); }
			}
		}
		else
		{
			return null;
		}
		
		return retVal;
	}
	
	/**
	 * Counts the stored value bytes, not valueLength, plus the 4 header bytes.
	 */
	public int getWholeLen()
	{
		// value에 tag와 length는 포함되어있지 않으므로 2+2 byte를 추가해줘야 한다.
		return value.size() + 2 + 2;
	}
	
	public void setLength(int length)
	{
		this.valueLength = length;
	}
	
	public void addTLV(int tag, int data) throws LengthExcessException
	{
		// Little-endian: 0x11223344 becomes 44 33 22 11.
		byte[] temp =
			{
				(byte) ((data & 0x00000000000000FFL)),
				(byte) ((data & 0x000000000000FF00L) >> 8),
				(byte) ((data & 0x0000000000FF0000L) >> 16),
				(byte) ((data & 0x00000000FF000000L) >> 24),
			};
		
		this.addTLV(tag, temp);
	}
	
	public void addTLV(int tag, short data) throws LengthExcessException
	{
		int temp = (data & 0x0000FFFF);;
		
		byte[] unsignedBytes =
			{
				(byte) lowByte(temp),
				(byte) highByte(temp),
			};
		
		this.addTLV(tag, unsignedBytes);
	}
	
	public void addTLV(int tag, byte data) throws LengthExcessException
	{
		byte[] temp = { data };
		this.addTLV(tag, temp);
	}
	
	public void addTLV(int tag, byte[] data) throws LengthExcessException
	{
		TLVData temp = new TLVData(tag);
		temp.appendValue(data);
		this.addTLV(temp);
	}
	
	public void addTLV(TLVData data) throws LengthExcessException
	{
		// The child is encoded at the moment it is added, so anything added to that child later
		// does not show up in this node's value.
		subTLVs.add(data);
		appendValue(data.getTLVData());
	}

	public void addValue(int data) throws LengthExcessException
	{
		byte[] temp =
				{
					(byte) ((data & 0x00000000000000FFL)),
					(byte) ((data & 0x000000000000FF00L) >> 8),
					(byte) ((data & 0x0000000000FF0000L) >> 16),
					(byte) ((data & 0x00000000FF000000L) >> 24),
				};
		
		this.addValue(temp);
	}
	
	public void addValue(short data)  throws LengthExcessException
	{
		int temp = (data & 0x0000FFFF);
		
		byte[] unsignedBytes =
			{
				(byte) lowByte(temp),
				(byte) highByte(temp),
			};
		
		this.addValue(unsignedBytes);
	}
	
	private void appendValue(byte[] data) throws LengthExcessException
	{
		// pre check: data가 null인 경우 추가하지 않음
		if(data == null) {
			return;
		}
		
		// The limit is checked before any bytes are added. A total of 0xFFFF or more is rejected
		// even though 0xFFFF fits in two bytes.
		if(valueLength + data.length >= 0xFFFF) throw new LengthExcessException();
		
		for(byte dataByte : data)
		{
			value.add(dataByte);
		}
		
		valueLength += data.length;
	}
	
	public void addValue(byte data) throws LengthExcessException
	{
		byte[] temp = { data };
		this.addValue(temp);
	}
	
	public void addValue(byte[] data) throws LengthExcessException
	{
		// Same ordering as appendValue: the limit is checked before the bytes are added. A null
		// array throws NullPointerException here instead of being skipped.
		if(valueLength + data.length >= 0xFFFF) throw new LengthExcessException();
		
		for(byte dataByte : data)
		{
			value.add(dataByte);
		}
		
		valueLength += data.length;
	}
	
	private byte highByte(int length) {
		return (byte) ((length & 0xFF00) >> 8);
	}
	
	private byte lowByte(int length) {
		return (byte) (length & 0x00FF);
	}
	
	private void addHeader(ArrayList<Byte> data, int dataLen){
		//Length
		data.add(lowByte(dataLen));
		data.add(highByte(dataLen));
	}
	
	private void addHeader2(ArrayList<Byte> data, int tag){
		//Tag
		data.add(lowByte(tag));
		data.add(highByte(tag));
	}

	/**
	 * The tag argument is ignored. A node with children is built only from subTLVs; a node
	 * without children emits its own raw value bytes.
	 */
	public byte[] getTLVData(short tag) {
		ArrayList<Byte> data = serialize();
		byte[] ret = new byte[data.size()];
		for(int i = 0; i < data.size(); i++) {
			ret[i] = data.get(i);
		}
		return ret;
	}
	
	/**
	 * The length header is the total size of the encoded children (or of the raw value for a
	 * node without children), computed after they are serialized.
	 */
	private ArrayList<Byte> serialize() {
		ArrayList<Byte> hdr = new ArrayList<Byte>();
		ArrayList<Byte> data = new ArrayList<Byte>();
		
		addHeader2(hdr, this.tag);
		for(TLVData tlv : subTLVs) {
			data.addAll(tlv.serialize());
		}
		if(subTLVs.isEmpty()) {
			data.addAll(value);
		}
		addHeader(hdr, data.size());
		hdr.addAll(data);
		
		return hdr;
	}
}
