// Stand-in for kotlin.coroutines.Continuation under its short name.
package Y

typealias d<T> = kotlin.coroutines.Continuation<T>
