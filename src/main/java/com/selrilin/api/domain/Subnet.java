package com.selrilin.api.domain;

import java.util.Arrays;

import org.apache.commons.lang3.StringUtils;

/**
 * An IPv4 subnet given by a dotted prefix and a prefix length in bits,
 * used to test whether an address lies in the subnet.
 */
public class Subnet {
	private final static byte BYTES_IN_ADDRESS = 4;
	private final byte[] _prefix;
	private final int _prefixLength;
	/**
	 * Not final because it is set after delegating to the private constructor. It takes no part in
	 * equals() or hashCode().
	 */
	private String _originalPrefix;

	/**
	 * 0 <= prefixLength <= BYTES_IN_ADDRESS * 8
	 *
	 * @param prefix must be non-null - a dotted address with
	 * BYTES_IN_ADDRESS parts, each 0 to 255
	 * @param prefixLength determines how many leading bits are
	 * matched. Bits of prefix beyond prefixLength have no effect
	 * (i.e., if BYTES_IN_ADDRESS == 4 and the prefixLength is 16, then
	 * only the first 2 bytes of prefix will contribute to matching)
	 */
	public Subnet(final String prefix,
				  final int prefixLength) {
		// Parsing happens before the private constructor runs, so a malformed prefix fails in
		// toByteArray() before the length checks.
		this(toByteArray(prefix), prefixLength);
		_originalPrefix = prefix;
	}

	private Subnet(final byte[] prefix,
				   final int prefixLength) {
		if (prefix == null) {
			throw new IllegalArgumentException("prefix may not be null");
		}
		if (prefix.length != BYTES_IN_ADDRESS) {
			throw new IllegalArgumentException("Prefix " + Arrays.toString(prefix) + " is " + prefix.length + " bytes " +
											   "long, but only " + BYTES_IN_ADDRESS + "-byte prefixes are allowed");
		}
		if (prefixLength < 0 || BYTES_IN_ADDRESS * 8 < prefixLength) {
			throw new IllegalArgumentException("Prefix length is " + prefixLength + ", " +
											   "but prefix length must be 0 to " + BYTES_IN_ADDRESS * 8);
		}

		// No defensive copy is needed, as the private constructor is
		// only called from the public constructor, which creates a new
		// byte[]
		_prefix = prefix;
		_prefixLength = prefixLength;
	}

	/**
	 * @param address - non-null - to be tested for match
	 * @return true iff this subnet contains address
	 */
	public boolean matches(final String address) {
		return matches(toByteArray(address));
	}

	private boolean matches(final byte[] address) {
		for (int i = 0; i < BYTES_IN_ADDRESS; i++) {
			// How many bits of this byte should match
			final int oneBytePrefixLength = Math.min(_prefixLength - (i * 8), 8);
			// The prefix is used up - don't check any further
			if (oneBytePrefixLength < 1) {
				return true;
			}
			// The xor has a 1 wherever the bytes differ; shifting away
			// the unchecked low bits leaves non-zero iff any of the
			// leading oneBytePrefixLength bits differ
			if (((_prefix[i] ^ address[i]) >> (8 - oneBytePrefixLength)) != 0) {
				return false;
			}
		}
		return true;
	}

	private static byte[] toByteArray(final String address) {
		if (address == null) {
			throw new IllegalArgumentException("address must not be null");
		}
		// StringUtils.split drops empty tokens. "10..1.2" gives 3 tokens and is rejected, while
		// ".10.1.2.3" gives 4 and is accepted.
		final String[] byteStrings = StringUtils.split(address, '.');
		if (byteStrings.length != BYTES_IN_ADDRESS) {
			throw new IllegalArgumentException("address " + address + " has " + byteStrings.length + " tokens, " +
											   "but only " + BYTES_IN_ADDRESS + "-byte addresses are allowed");
		}
		final byte[] bytes = new byte[BYTES_IN_ADDRESS];
		for (int i = 0; i < BYTES_IN_ADDRESS; i++) {
			// A non-numeric part throws NumberFormatException, which is an
			// IllegalArgumentException.
			final int oneByte = Integer.valueOf(byteStrings[i]);
			if (oneByte < 0 || 255 < oneByte) {
				throw new IllegalArgumentException("address " + address + " has a byte of magnitude " + oneByte + ", " +
												   "but only 0 to 255 is allowed");
			}
			// Values 128 to 255 wrap to negative bytes, for example 200 becomes -56. Matching
			// compares bits, so the sign does not matter.
			bytes[i] = (byte) oneByte;
		}
		return bytes;
	}

	@Override
	public boolean equals(final Object other) {
		if (this == other) {
			return true;
		}
		if (other == null || getClass() != other.getClass()) {
			return false;
		}

		final Subnet otherSubnet = (Subnet) other;
		return ((_prefixLength == otherSubnet._prefixLength) &&
				Arrays.equals(_prefix, otherSubnet._prefix));
	}

	/**
	 * @return a hashCode() consistent with `equals'
	 */
	@Override
	public int hashCode() {
		return (3 * _prefixLength) + Arrays.hashCode(_prefix);
	}

	
	public String getPrefix() {
		// The bytes are signed, so each is masked back to 0 to 255.
		return (_prefix[0] & 0xFF) + "." + (_prefix[1] & 0xFF) + "." + (_prefix[2] & 0xFF) + "." + (_prefix[3] & 0xFF);
	}
	
	public int getPrefixLength() {
		return _prefixLength;
	}
	
	public String getOriginalPrefix() {
		return _originalPrefix;
	}
}
