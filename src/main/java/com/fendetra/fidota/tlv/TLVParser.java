package com.fendetra.fidota.tlv;

import android.util.SparseArray;
import android.util.SparseIntArray;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Parses a single little-endian TLV from the start of a byte array.
 */
public class TLVParser
{
	/**
	 * The cast truncates to 16 bits, giving the short value -1.
	 */
	public static final short TLV_PARSER_STATUS_END_DATA               = (short) 0xFFFFFFFF;
	
	private TLVData tlv = null;
	private byte[]  value  = null;
	private int     length = 0;
	private int     tag    = 0; 
	
	public TLVParser(byte[] dataField) throws LengthExcessException
	{
		// dataField가 null이면 이후의 모든 것들이 의미없음.
		// 해당 메소드를 호출하는 경우 TLVParser tlvParser = new TLVParser(data)가 되므로
		// tlvParser.getTLV()를 하면 null이 되도록
		if(dataField != null){
			// A buffer with fewer than 2 bytes cannot hold a tag. With exactly 2 or 3 bytes,
			// readLength returns 0, so the parsed value is empty.
			if(dataField.length < 2)
			{
				throw new LengthExcessException();
			}
			
			this.tag    = readTag   (dataField, 0);
			this.length = readLength(dataField, 0);
			
			// The declared length must fit in the bytes after the 4-byte header. Any bytes past
			// that length are ignored.
			if(this.length > Math.max(dataField.length - 4, 0))
			{
				throw new LengthExcessException();
			}
			else
			{
				this.value = extractValue(dataField);
				
				tlv = new TLVData(this.tag);
				// A zero-length value gives a zero-length array, and addValue on it leaves the
				// node's value empty.
				if(value != null) { tlv.addValue(this.value); }
			}
		}
	}
	
	public int getLength()
	{
		return this.length;
	}
	
	public TLVData getTLV()
	{
		return this.tlv;
	}
	
	public int getTag()
	{
		return this.tag;
	}
	
	public byte[] getValue()
	{
		byte[] retVal = null;
		
		if(value != null)
		{
			retVal = new byte[value.length];
			
			for(int i = 0; i < value.length; ++i)
			{
				retVal[i] = value[i];
			}
		}
		else
		{
			return null;
		}
		
		return retVal;
	}
	
	/**
	 * Reads 4 bytes little-endian starting at index; it needs index+3 to be within the array.
	 */
	public static int getInt(byte[] data, int index)
	{
		return  (data[index + 0] & 0xFF      ) |
				(data[index + 1] << 8  & 0xFF00   ) |
				(data[index + 2] << 16 & 0xFF0000 ) |
				(data[index + 3] << 24 & 0xFF000000);
	}
	
	public static int getMainTag(byte[] dataField)
	{
		return readTag(dataField, 0);
	}

	private static int readTag(byte[] data, int index)
	{
		// Little-endian: the byte at index is the low half of the tag. Tags are therefore
		// unsigned, 0 to 0xFFFF.
		return combineBytes(data[index + 1], data[index + 0]);
	}
	
	private static int readLength(byte[] data, int index)
	{
		if(data.length < 4)
		{
			return 0;
		}
		else
		{
			// The length is also little-endian and unsigned, 0 to 0xFFFF.
			return  (data[index + 3] << 8 & 0x0000FF00) |
					(data[index + 2]      & 0x000000FF);
		}
	}
	
	private byte[] extractValue(byte[] data)
	{
		byte[] temp = null;
		
		if((length >= 0) && (data != null))
		{
			temp = new byte[length];
			
			// With exactly 4 bytes nothing is copied, so the zero-length array is returned as is.
			if((4 + 0) < data.length)
			{
				System.arraycopy(data, 4 + 0, temp, 0, length);
			}
		}
		else
		{
			return null;
		}
		
		return temp;
	}
	
	// 번들된 dataField를 전부 펴서 iterator로 반환
	public static Iterator<TLVData> constructIterator(byte[] dataField) throws LengthExcessException
	{
		TLVParser mostParentTLVParser = null;
		byte[]    mostParentValue     = null;
		
		ArrayList<TLVData> tlvDataList = null;
		
		// pre check: null 체크
		if(dataField == null) { return null; }
		
		mostParentTLVParser = new TLVParser(dataField);
		
		// 가장 상위 TLV가 없는 경우 null 반환
		if(mostParentTLVParser.getTLV() == null) { return null; }
		
		// The outer TLV's value is taken to be a run of child TLVs, flattened one level.
		mostParentValue = mostParentTLVParser.getTLV().getValue();
		
		// Most Parent Value가 없는 경우 null 반환
		// Most Parent Value가 곧 Sub TLV들이 됨.
		if(mostParentValue == null) { return null; }
		
		tlvDataList = departSameLevelTLVs(mostParentValue);
		
		if(tlvDataList == null) { return null; }
		
		return tlvDataList.iterator();
	}
	
	// 태그 목록을 태그 -> 순서 인덱스 array로 만들어 반환함.
	public static SparseIntArray constructTLVTagArray(ArrayList<Short> tags)
	{
		int size = 0;
		
		if(tags == null)
		{
			return null;
		}
		else
		{
			size = tags.size();
		}
		
		if(size <= 0) { return null; }
		
		SparseIntArray tlvTagArray = new SparseIntArray(size);
		
		for(int i = 0; i < size; ++i)
		{
			tlvTagArray.put(tags.get(i) & 0xFFFF, i);
		}
		
		return tlvTagArray;
	}
	
	// Data Field를 분석하여서 동일 레벨의 TLV들을 차례차례 TLVParser로 만들어서 리턴해줌.
	public static ArrayList<TLVData> departSameLevelTLVs(byte[] dataField) throws LengthExcessException
	{
		int currIdx = 0;
		
		byte[] targetTLV = null;
		TLVParser currTLV = null;
		
		ArrayList<TLVData> tlvList = new ArrayList<TLVData>();
		
		if(dataField == null) { return tlvList; }
		else
		{
			// Each element's size is its declared length plus 4. Stops early: an incomplete
			// trailing header, fewer than 4 bytes, is silently dropped.
			int targetTLVLen = readLength(dataField, 0) + 4;
			
			// 처리할 데이터가 1개인 경우
			if(dataField.length == targetTLVLen)
			{
				// 1개밖에 없기 때문에 그대로 리턴해주면 됨.
				currTLV = new TLVParser(dataField);
				tlvList.add(currTLV.getTLV());
				
				return tlvList;
			}
			else if(dataField.length < targetTLVLen)
			{
				// 이러면 처리 못함.
				return tlvList;
			}
			else
			{
				int currTargetTLVLen = 0;
				
				while(currIdx < dataField.length) // 다 처리할때까지
				{
					currTargetTLVLen = targetTLVLen;
					targetTLV = new byte[currTargetTLVLen];
					
					if((currIdx + currTargetTLVLen) <= dataField.length)
					{
						System.arraycopy(dataField, currIdx, targetTLV, 0, currTargetTLVLen);
						currIdx += currTargetTLVLen;
					}
					else
					{
						// dataField 길이보다 targetTVL 길이가 더 긴 경우.
						throw new LengthExcessException();
					}
					
					currTLV = new TLVParser(targetTLV);
					tlvList.add(currTLV.getTLV());
					
					// 다 처리함!
					if((currIdx + 4) > dataField.length) { break; }
					else { targetTLVLen = readLength(dataField, currIdx) + 4; }
				} 
				
			}
		}
		
		return tlvList;
	}
	
	
	// 주어진 TLV들을 parsing해서 tlvList(map)에 넣어줌.
	// 그러면 그 tlvList(map)에는 tlvTagArray에 있는 태그들의 값이 태그별로 들어가 있음.
	// 사용자는 필요한 것만 쏙 빼서 사용하면 됨.
	public static SparseArray<ArrayList<byte[]>> parseTLVReq(SparseIntArray tlvTagArray, 
			                                                 Iterator<TLVData> tlvTreeIterator)
	{
		int currTag = 0;
		
		ArrayList<byte[]> valueList = null;
		SparseArray<ArrayList<byte[]>> tlvList = null;
		
		if((tlvTagArray == null) || (tlvTreeIterator == null))
		{
			return null;
		}
		else
		{
			if(tlvTagArray.size() <= 0) { return null; }
		}
		
		tlvList = new SparseArray<ArrayList<byte[]>>();
		
		// TLV Data Parsing
		while(tlvTreeIterator.hasNext())
		{
			TLVData tlvData = tlvTreeIterator.next();
			
			currTag = tlvData.getTag();
			
			// Only tags listed in tlvTagArray are kept. A repeated tag collects its values in the
			// order they arrive.
			if(tlvTagArray.get(currTag, -1) != -1)
			{
				valueList = tlvList.get(currTag);
				
				if(valueList == null)
				{
					valueList = new ArrayList<byte[]>();
					valueList.add(tlvData.getValue());
				}
				else
				{
					valueList.add(tlvData.getValue());
				}
				
				tlvList.put(currTag, valueList);
			}
		}
		
		return tlvList;
	}
	
	// dataField에서, TAG 코드를 기준으로, 싱글 값을 가지는 TLV에서 VALUE를 뽑아낼 때 사용
	public static byte[] getSingleTLVData(SparseArray<ArrayList<byte[]>> tlvList, int TAG)
	{
		if(tlvList == null)
		{
			return null;
		}
		else
		{
			// Returns the first value seen for the tag; it can be null if that element had an
			// empty value.
			return ((tlvList.get(TAG) == null) ? null : tlvList.get(TAG).get(0));
		}
	}
	
	// dataField에서, TAG 코드를 기준으로, 배열 값을 가지는 TLV에서 VALUE를 뽑아낼 때 사용
	public static ArrayList<byte[]> getTLVDataArray(SparseArray<ArrayList<byte[]>> tlvList, int TAG)
	{
		if(tlvList == null)
		{
			return null;
		}
		else
		{
			return ((tlvList.get(TAG) == null) ? null : tlvList.get(TAG));
		}
	}
	
	public static byte[] parseSingleTLVTag(short tag, Iterator<TLVData> iter){
		byte[] res = null;
		if(iter != null){
			while(iter.hasNext()){
				TLVData data = iter.next();
				// Compared as shorts, so tags at or above 0x8000 still match. The last matching
				// element wins, and it is returned fully encoded, header included.
				if((short)data.getTag() == tag){
					res = data.getTLVData();
				}
			}
		}
		return res;
	}
	
	public static short getShort(byte[] data, int index){
		return (short)(
						(short)(data[index + 0] & 0x00FF)
					|	(short)(data[index + 1] << 8 &0xFF00)
				);
	}
	
	private static int combineBytes(byte width, byte length){
        return (int)((0x0000000|(width << 8))&0x0000ff00 | (length&0x000000ff));
	}
	
}
