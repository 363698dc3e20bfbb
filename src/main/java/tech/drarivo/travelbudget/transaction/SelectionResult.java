/*
 * Wraps an optional selection result, where success means only that the value is non-null.
 */
package tech.drarivo.travelbudget.transaction;

public class SelectionResult<T> {
	private final T result;

	private SelectionResult(T result) {
		this.result = result;
	}

	/**
	 * successful(null) also reports false here, the same as failed().
	 */
	public boolean isSuccessful() {
		return result != null;
	}

	public T getResult() {
		return result;
	}

	public static <T> SelectionResult<T> successful(T result){
		return new SelectionResult<T>(result);
	}

	public static <T> SelectionResult<T> failed(){
		return new SelectionResult<T>(null);
	}

}
