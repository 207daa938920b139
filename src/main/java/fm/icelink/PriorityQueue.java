/*
 * A binary min-heap kept in an ArrayList, ordered by the comparer given to the constructor, which
 * returns Negative, Equal or Positive for its two arguments. enqueue appends an item and sifts it
 * up toward index 0. dequeue removes the root, moves the last item into its place and sifts that
 * item down. peek reads the root without removing it. exists and isConsistent scan the list with
 * the same comparer.
 */
package fm.icelink;

import fm.DoubleFunction;

import java.util.ArrayList;

import app.core.ListAccess;

class PriorityQueue<T> {
	private ArrayList<T> _data;
	private DoubleFunction<T, T, CompareResult> _comparer;

	/**
	 * Expects a non-empty queue; unlike peek, it has no empty check before reading index 0.
	 */
	public T dequeue() {
		int lastIndex = ListAccess.size(_data) - 1;

		T frontItem = ListAccess.asList(_data).get(0);

		/* Put the last item on top */
		ListAccess.asList(_data).set(0, ListAccess.asList(_data).get(lastIndex));
		// With one item, the root is overwritten by itself and then removed, so lastIndex drops to
		// -1 and the loop below ends at once.
		ListAccess.removeAt(_data, lastIndex);

		lastIndex--;
		int parent = 0;

		while (true) {
			/* Find smallest child */
			int smallest = (2 * parent) + 1;

			if (smallest > lastIndex) {
				/* No children */
				break;
			}

			int rightChild = smallest + 1;

			if (rightChild <= lastIndex) {
				CompareResult result = _comparer.invoke(ListAccess.asList(_data).get(rightChild), ListAccess.asList(_data).get(smallest));
				// A null result fails the Negative test, so the left child is kept.
				if (result == null ? result == CompareResult.Negative : result.equals(CompareResult.Negative)) {
					/* Right child is smaller */
					smallest = rightChild;
				}
			}

			/* Swap parent with smallest */
			{
				CompareResult result = _comparer.invoke(ListAccess.asList(_data).get(parent), ListAccess.asList(_data).get(smallest));
				// Only a strictly greater parent moves down, so Equal items stop the sift and ties
				// are not swapped.
				if (result == null ? result == CompareResult.Positive : result.equals(CompareResult.Positive)) {
					T temp = ListAccess.asList(_data).get(parent);
					ListAccess.asList(_data).set(parent, ListAccess.asList(_data).get(smallest));
					ListAccess.asList(_data).set(smallest, temp);

					parent = smallest;
				}
				else {
					/* Actually, we're done */
					break;
				}
			}
		}

		return frontItem;
	}

	public void enqueue(T item) {
		_data.add(item);

		/* Sort up */
		int index = ListAccess.size(_data) - 1;

		while (index > 0) {
			// Integer division maps both children to one parent: index 3 and index 4 both give 1.
			int parent = (index - 1) / 2;

			CompareResult result = _comparer.invoke(ListAccess.asList(_data).get(index), ListAccess.asList(_data).get(parent));
			if (result == null ? result == CompareResult.Negative : result.equals(CompareResult.Negative)) {
				T temp = ListAccess.asList(_data).get(index);
				ListAccess.asList(_data).set(index, ListAccess.asList(_data).get(parent));
				ListAccess.asList(_data).set(parent, temp);

				index = parent;
			}
			else {
				break;
			}
		}
	}

	public boolean exists(T item) {
		for (T i : _data) {
			// Matches by the comparer's Equal result, not by equals(), and checks every element in
			// turn.
			CompareResult result = _comparer.invoke(i, item);
			if (result == null ? result == CompareResult.Equal : result.equals(CompareResult.Equal)) {
				return true;
			}
		}

		return false;
	}

	public int getCount() {
		return ListAccess.size(_data);
	}

	public boolean isConsistent() {
		if (ListAccess.size(_data) != 0) {
			int lastIndex = ListAccess.size(_data) - 1;

			for (int i = 0; i < ListAccess.size(_data); i++) {
				int leftIndex = (2 * i) + 1;
				int rightMost = leftIndex + 1;

				if (leftIndex <= lastIndex) {
					CompareResult result = _comparer.invoke(ListAccess.asList(_data).get(i), ListAccess.asList(_data).get(leftIndex));
					if (result == null ? result == CompareResult.Positive : result.equals(CompareResult.Positive)) {
						return false;
					}
				}

				// Check the right child too.
				if (rightMost <= lastIndex) {
					CompareResult result1 = _comparer.invoke(ListAccess.asList(_data).get(i), ListAccess.asList(_data).get(rightMost));
					if (result1 == null ? result1 == CompareResult.Positive : result1.equals(CompareResult.Positive)) {
						return false;
					}
				}
			}
		}

		return true;
	}

	public T peek() {
		if (ListAccess.size(_data) == 0) {
			// A null return also means the queue is empty, so a stored null at the root cannot be
			// told apart from that case.
			return null;
		}

		return ListAccess.asList(_data).get(0);
	}

	public PriorityQueue(DoubleFunction<T, T, CompareResult> comparer) {
		_data = new ArrayList<T>();
		_comparer = comparer;
	}
}
