/*
 * Holds app-wide constants: a password-change validity period and FuncType, an enum pairing each
 * feature with a lookup code and a single-bit flag. Callers build a bitmask from several features
 * with combination, test membership with isCombination, and map a stored code back to an entry
 * with find. Codes identify one feature, while flags let features be OR-ed together.
 */
package com.fendetra.android.common

object CommonConstants {
	/**
	 * <p>Description : 비밀번호 변경 유효기간을 나타낸다.</p>
	 */
	const val passwordValidityDuration = 180

	/**
	 * <p>Description : 기능구분 Enum을 나타낸다.</p>
	 *
	 *  @method find		= 기능구분 Find 함수
	 *  @method combination	= 기능구분 복수 파라미터 처리 함수
	 *  @method isCombination = 기능구분 복수 파라미터 확인 함수
	 */
	@SuppressWarnings("unused")
	enum class FuncType {
		/**
		 * NONE and UNKNOWN both end up with code 0 and flag 0, so find(0) returns NONE, the first
		 * match in declaration order.
		 */
		NONE(0, 0),

		/**
		 * Each flag is a distinct power of two, so every feature stays separately testable inside
		 * an OR-ed mask.
		 */
		MANAGE_CERT(0x0001, 1),
		LICENSE_INFO(0x0002, 2),
		IMPORT_CERT(0x0003, 4),

		EXPORT_CERT(0x0004, 8),
		ISSUE_CERT(0x0005, 16),
		RENEW_CERT(0x0006, 32),

		DISUSE_CERT(0x0007, 64),
		SIGN_PKCS7(0x0008, 128),
		VERIFY_PKCS7(0x0009, 256),

		OPERATE_ETAX(0x0010, 512),
		IDENTIFY_VIDR(0x0012, 2048),
		BACKUP_STORE(0x0013, 4096),
		BACKUP_LOAD(0x0014, 8192),

		UNKNOWN;

		// region Variable
		private var code: Int = 0
		private var flag : Int = 0
		// endregion

		// region Constructor
		/**
		 * <p>Description : Default Constructor</p>
		 *  @method	FuncType
		 *  @param  code			= 기능구분 코드
		 *  @param  flag			= 기능구분 플래그
		 */
		@JvmOverloads
		constructor (code: Int = 0, flag: Int = 0) {
			this.code = code
			this.flag = flag
		}
		// endregion
		// region Functions
		/**
		 * <p>Description : 기능구분을 반환한다.</p>
		 *
		 * @method	code
		 * @return	code = 기능구분 코드
		 */
		fun code(): Int {
			return this.code
		}
		// endregion

		// region Companion Object
		companion object {
			/**
			 * <p>Description : 기능구분을 조합하여 적용한다.</p>
			 *
			 * @method	combination
			 * @param   types = 기능구분 목록
			 * @return	combination = 조합된 기능구분 플래그
			 */
			fun combination(vararg types: FuncType): Int {
				var combination = NONE.flag

				// For example, combination(IMPORT_CERT, SIGN_PKCS7) gives 0 | 4 | 128 = 132, and
				// no arguments gives 0.
				types.forEach { combination = combination.or(it.flag) }

				return combination
			}

			/**
			 * <p>Description : 코드에 해당하는 기능구분을 반환한다.</p>
			 *
			 * @method	find
			 * @param   code = 기능구분 코드
			 * @return	code = 기능구분 Enum 값
			 * @see     values()
			 */
			fun find(code: Int): FuncType {
				// Scans in declaration order, and an unmatched code such as 10 returns UNKNOWN.
				FuncType.values().forEach { if (code == it.code) return it }

				return FuncType.UNKNOWN
			}

			/**
			 * <p>Description : 조합된 값이 해당 기능구분을 포함하는지 반환한다.</p>
			 *
			 * @method	isCombination
			 * @param   comb = 조합된 기능구분 플래그
			 * @param   type = 기능구분 Enum
			 * @return	result = 기능구분 포함 여부
			 */
			fun isCombination(comb: Int, type: FuncType): Boolean {
				if (UNKNOWN == type) {
					return false
				} else {
					// For example, 132 and 128 gives 128, so SIGN_PKCS7 is contained. NONE's flag
					// of 0 makes the result always false.
					return when (comb.and(type.flag) == 0) {
						true -> false
						false -> true
					}
				}
			}
		}
		// endregion
	}
}
