package app.sales.result

/**
 * Sealed result type for repository and sync calls. The toString in this class renders both Failure
 * and ErrorWithExtraData with an "Error[" prefix, so log text alone cannot tell the two apart.
 * Success carries the type R, while Failure, ErrorWithExtraData and Loading are Resource2<Nothing>.
 * Because R is covariant, any of those three can stand in for any Resource2<R>.
 */
sealed class Resource2<out R> {

    /**
     * Instances of this class represent the successful completion of an operation.
     *
     * @constructor initializes instance of [Resource2.Success] with parameters [data] and [message].
     * @property data indicates the data of the generic type [R].
     * @property message indicates a nullable string containing optional message.
     */
    data class Success<out R>(val data: R, val message: String? = null) : Resource2<R>()

    /**
     * Instances of this class represent an operation that was unsuccessful.
     *
     * @constructor initializes instance of [Resource2.Failure] with parameter [exception].
     * @property exception indicates the error occurred during an operation.
     */
    data class Failure(val exception: Exception) : Resource2<Nothing>()

    /**
     * @property exception is the exception returned during processing
     * @property extraData is the data returned during processing
     */
    data class ErrorWithExtraData(
        val exception: Exception,
        val extraData: Any
    ) : Resource2<Nothing>()


    /**
     * Represents an operation that is still in progress.
     */
    object Loading : Resource2<Nothing>()

    /**
     * Returns a string representation of the [Resource2] instance.
     * @return String indicating "Success[data=$data]" for [Success] instance,
     * "Error[exception=$exception]" for [Failure] instance,
     * "Error[exception=$exception]-ExtraData[extraData=$extraData]" for [ErrorWithExtraData] instance,
     * "Loading" for [Loading].
     */
    override fun toString(): String = when (this) {
        is Success -> "Success[data=$data]"
        is Failure -> "Error[exception=$exception]"
        is ErrorWithExtraData -> "Error[exception=$exception]-ExtraData[extraData=$extraData]"
        is Loading -> "Loading"
    }
}
