/*
 * Static helpers that apply functional-style list operations through commons-collections15
 * Predicate and Transformer callbacks, each building a new ArrayList. The reduce and fold
 * callbacks receive each pair of values as a two-element list from pack: left variants put the
 * accumulator first, right variants second.
 */
package com.selrilin.util;

import java.util.ArrayList;
import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;

import org.apache.commons.collections15.Predicate;
import org.apache.commons.collections15.Transformer;

public class ListUtils {

	/**
	 * Keeps elements the predicate accepts, in input order; a null input returns null rather than
	 * an empty list.
	 */
	public static <E> List<E> filter(List<E> input,
			Predicate<E> predicate) {
		if (input == null) { 
			return null;
		}

		List<E> output = new ArrayList<E>();
		for (E e : input) {
			if (predicate.evaluate(e)) {
				output.add(e);
			}
		}
		return output;
	}

	public static <E, O> List<O> map(List<E> input,
			Transformer<E, O> transformer) {
		if ( input == null ) { return null; }

		List<O> output = new ArrayList<O>();

		for (E e : input) {
			O o = transformer.transform(e);
			output.add(o);
		}

		return output;
	}

	/**
	 * The first element seeds the result and each later element is paired after it. Summing
	 * [1,2,3] gives transform([1,2])=3, then transform([3,3])=6. An empty list returns null and a
	 * single element is returned without calling the reducer.
	 */
	public static <E> E reduceLeft(List<E> input,
			Transformer<List<E>, E> reducer) {
		if ( input == null ) { return null; }

		E reduced = null;
		int size = input.size();
		for ( int i = 0; i < size; ++i ) {
			if ( i == 0 ) {
				reduced = input.get(i);
			} else {
				reduced = reducer.transform(pack(reduced, input.get(i)));
			}
		}

		return reduced;
	}

	/**
	 * Mirrors reduceLeft from the last element, so [a,b,c] gives transform([a, transform([b,c])]).
	 */
	public static <E> E reduceRight(List<E> input, Transformer<List<E>, E> reducer ) {
		E reduced = null;
		int size = input.size();
		for ( int i = size - 1; i >= 0; --i ) {
			if ( i == (size - 1) ) {
				reduced = input.get(i);
			} else {
				reduced = reducer.transform(pack(input.get(i), reduced));
			}
		}

		return reduced;
	}

	/**
	 * Like reduceLeft but seeded with initialValue, which an empty list returns unchanged.
	 */
	public static <E> E foldLeft(List<E> input, E initialValue,
			Transformer<List<E>, E> folder) {

		E folded = initialValue;
		int size = input.size();
		for ( int i = 0; i < size; ++i ) {
			folded = folder.transform(pack(folded, input.get(i)));
		}

		return folded;
	}


	/**
	 * With seed z, [a,b] yields transform([a, transform([b,z])]).
	 */
	public static <E> E foldRight(List<E> input, E initialValue,
			Transformer<List<E>, E> folder) {

		E folded = initialValue;
		int size = input.size();
		for ( int i = size - 1; i >= 0; --i ) {
			folded = folder.transform(pack(input.get(i), folded));
		}

		return folded;
	}

	/**
	 * Always returns two lists, matches at index 0 and the rest at index 1, even when empty.
	 */
	public static <E> List<List<E>> partition(List<E> input, Predicate<E> predicate) {
		List<E> truePartition = new ArrayList<E>();
		List<E> falsePartition = new ArrayList<E>();
		for (E e : input) {
			if (predicate.evaluate(e)) {
				truePartition.add(e);
			} else {
				falsePartition.add(e);
			}
		}
		List<List<E>> partitioned = new ArrayList<List<E>>();
		partitioned.add(truePartition);
		partitioned.add(falsePartition);
		return partitioned;
	}

	/**
	 * Groups by the returned id in ascending id order, with lists only for ids that occur; ids
	 * 3,1,3 give [[second],[first,third]].
	 */
	public static <E> List<List<E>> partition(List<E> input,
			Transformer<E, Integer> partitioner) {
		SortedMap<Integer, List<E>> parts = new TreeMap<Integer, List<E>>();
		for (E e : input) {
			Integer partId = partitioner.transform(e);
			List<E> part;
			if (parts.containsKey(partId)) {
				part = parts.get(partId);
			} else {
				part = new ArrayList<E>();
			}
			part.add(e);
			parts.put(partId, part);
		}

		List<List<E>> partitions = new ArrayList<List<E>>();
		for (Integer partId : parts.keySet()) {
			if (parts.containsKey(partId))
				partitions.add(parts.get(partId));
			else
				partitions.add(new ArrayList<E>());
		}

		return partitions;
	}

	/**
	 * Skips null or empty inner lists and also drops null elements.
	 */
	public static <E> List<E> flatten(List<List<E>> inputs) {
		List<E> flattened = new ArrayList<E>();

		for (List<E> le : inputs) {
			if ((le == null) || (le.size() == 0)) {
				continue;
			}
			for (E e : le) {
				if (e == null)
					continue;
				flattened.add(e);
			}
		}

		return flattened;
	}

	/**
	 * Stops at the shorter list, so sizes 3 and 2 give two pairs.
	 */
	public static <E> List<List<E>> zip(List<E> left, List<E> right) {
		List<List<E>> zipped = new ArrayList<List<E>>();

		int leftSize = left.size();
		int rightSize = right.size();

		int minSize = Math.min(leftSize, rightSize);
		for (int i = 0; i < minSize; ++i) {
			List<E> pair = new ArrayList<E>();
			pair.add(left.get(i));
			pair.add(right.get(i));
			zipped.add(pair);
		}

		return zipped;
	}

	/**
	 * Each inner list needs at least two elements; any beyond the second are ignored.
	 */
	public static <E> List<List<E>> unzip(List<List<E>> inputs) {
		List<E> left = new ArrayList<E>();
		List<E> right = new ArrayList<E>();

		for (List<E> le : inputs) {
			left.add(le.get(0));
			right.add(le.get(1));
		}

		List<List<E>> unzipped = new ArrayList<List<E>>();
		unzipped.add(left);
		unzipped.add(right);

		return unzipped;
	}

	public static <E> List<E> flatMap(List<E> input,
			Transformer<E, List<E>> transformer) {
		List<E> flattened = new ArrayList<E>();

		for (E e : input) {
			List<E> transformed = transformer.transform(e);
			if ((transformed == null) || (transformed.size() <= 0))
				continue;
			flattened.addAll(transformed);
		}

		return flattened;
	}

	/**
	 * The sequencer gets -1, then the last index used, and returns the next list index.
	 * Round-robin (i+1)%2 over [a,b] and [c] yields a,c,b.
	 */
	public static <E> List<E> merge(List<List<E>> inputs,
			Transformer<Integer, Integer> sequencer) {
		int[] sizes = new int[inputs.size()];
		for (int i = 0; i < sizes.length; i++) {
			sizes[i] = inputs.get(i).size();
		}
		int[] current = new int[inputs.size()];

		List<E> merged = new ArrayList<E>();
		// the sequencer picks the next list index, starting from -1
		int listIndex = sequencer.transform(-1);
		while (true) {
			if (listIndex >= inputs.size()) {
				throw new IllegalArgumentException("List out of bounds");
			}

			// Picking an exhausted list adds nothing but still advances its cursor.
			if (current[listIndex] < sizes[listIndex]) {
				merged.add(inputs.get(listIndex).get(current[listIndex]));
			}

			++current[listIndex];

			boolean alldone = true;
			for (int i = 0; i < sizes.length; i++) {
				if (current[i] < sizes[i]) {
					alldone = false;
					break;
				}
			}

			if (alldone) {
				return merged;
			}

			listIndex = sequencer.transform(listIndex);
		}
	}

	/**
	 * Builds the two-element argument list passed to reduce and fold callbacks.
	 */
	private static <E> List<E> pack(E e1, E e2) {
		List<E> packed = new ArrayList<E>();
		packed.add(e1);
		packed.add(e2);
		return packed;
	}


}
