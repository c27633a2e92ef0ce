/*
 * Immutable result holder built through static factories: the success forms set success to true
 * and the fail forms set it to false, and the message or data is left null when not given. Callers
 * read the flag first and then the message or data.
 */
package kd.bos.workflow.implement.service.bean;

/**
 * Outcome of a service call: whether it succeeded, a message for the caller and the data it gives
 * back.
 */
public class OperationResult<T> {

	private final boolean success;

	private final String message;

	private final T data;

	public OperationResult(boolean success, String message, T data) {
		this.success = success;
		this.message = message;
		this.data = data;
	}

	public static <T> OperationResult<T> success(T data) {
		return new OperationResult<>(true, null, data);
	}

	/**
	 * A success that carries only a message. A String argument picks this form over
	 * {@link #success(Object)}.
	 */
	public static <T> OperationResult<T> success(String message) {
		// Because overload resolution prefers this form for a String argument, an
		// OperationResult<String> cannot carry its string as data through success(data);
		// success(null, text) does that.
		return new OperationResult<>(true, message, null);
	}

	public static <T> OperationResult<T> success(String message, T data) {
		return new OperationResult<>(true, message, data);
	}

	public static <T> OperationResult<T> fail(String message) {
		return new OperationResult<>(false, message, null);
	}

	/**
	 * A failure can still return data, e.g. the partial result of the call.
	 */
	public static <T> OperationResult<T> fail(String message, T data) {
		return new OperationResult<>(false, message, data);
	}

	public boolean isSuccess() {
		return success;
	}

	public String getMessage() {
		return message;
	}

	public T getData() {
		return data;
	}
}
