package com.selrilin.util;

import java.util.BitSet;

/**
 * VarBitSet is very similar to a BitSet, however, it is designed to get the 
 * value of an integral number of bits associated to an array entry
 *
 * 3 entry VarBitSet (3 possible ternary values)
 * store a 0 in entry 1
 * store a 2 in entry 2
 * store a 1 in entry 3
 */
public class VarBitSet {

  private BitSet _bits;
  private short _numBitsPerEntry;
  private int _size;
  private short _ternaryValues;
  
  /**
   * Entries take as many bits as it needs to hold the largest value, ternaryValues - 1.
   */
  public VarBitSet(short ternaryValues, int size) {
    _size = size;
    _ternaryValues = ternaryValues;
    int numValues = ternaryValues;
    if (numValues < 2)
      throw new RuntimeException(
        "var bit set is useless to distinguish between less than 2 values");
    // Bit count of the largest value: 3 values give 2 (2 bits), 4 give 3 (2 bits), 5 give 4 (3
    // bits).
    numValues --;
    _numBitsPerEntry = 0;
    while (numValues > 0) {
      _numBitsPerEntry++;
      numValues = numValues >>> 1;
    }
    int numBits = _numBitsPerEntry * size;
    _bits = new BitSet(numBits);
  }
  
  /**
   * sets the bits of idx to val
   * 
   * @throws ArrayIndexOutOfBoundsException if idx is >= size
   * @throws IllegalArgumentException if val is >= number of ternary values
   */
  public void setValue(int idx, short val) {
    if (idx >= _size)
      throw new ArrayIndexOutOfBoundsException("VarBitSet: idx: " + idx + 
        " is out of bounds for size: " + _size);
    if (val >= _ternaryValues) 
      throw new IllegalArgumentException("VarBitSet: val: " + val + 
        " is >= number of ternary values expected from constructor: " + 
        _ternaryValues);
    int mask = val;
    // Entry idx fills bits idx * n up to idx * n + n - 1, lowest bit first.
    int loc = idx * _numBitsPerEntry;
    for (short i = 0; i < _numBitsPerEntry; i++) {
      if ((mask & 0x00000001) != 0)
        _bits.set(loc);
      else
        _bits.clear(loc);
      mask = mask >>> 1;
      loc++;
    }
  }
  
  public int size() {
    return _size;
  }
  
  public void clear() {
    _bits.clear();
  }
  
  /**
   * Rebuilds the value lowest bit first, the same order setValue writes it.
   */
  public short getValue(int idx) {
    if (idx >= _size)
      throw new ArrayIndexOutOfBoundsException("VarBitSet: idx: " + idx + 
        " is out of bounds for size: " + _size);
    short retMask = 0;    
    int loc = idx * _numBitsPerEntry;
    for (short i = 0; i < _numBitsPerEntry; i++) {
      if (_bits.get(loc))
        retMask += (1 << i);
      loc++;
    }
    return retMask;
  }
}
