/*
 * Turns a stream of BaseRespone wrappers into a stream of their payloads. handleResult first
 * passes any upstream error through CustomException.handleException, then flat-maps each wrapper
 * through ResponseFunction, which emits the data on success and an error otherwise. Because
 * onErrorResumeNext sits before flatMap, exceptions created by ResponseFunction reach subscribers
 * unchanged rather than going through handleException.
 */
package com.brivoro.unirun.network.settings.response

import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.ObservableTransformer
import io.reactivex.functions.Function

class ResponseTransformer {
    internal class ErrorResumeFunction<T> : Function<Throwable, ObservableSource<out BaseRespone<T>>> {
        override fun apply(throwable: Throwable): ObservableSource<out BaseRespone<T>> {
            return Observable.error(CustomException.handleException(throwable))
        }
    }

    internal class ResponseFunction<T> : Function<BaseRespone<T>, ObservableSource<T>> {
        override fun apply(tResponse: BaseRespone<T>): ObservableSource<T> {
            val code = tResponse.code
            val message = tResponse.msg

            return when {
                code == Code.CODE_SUCCESS -> when {
                    // RxJava cannot emit null, so a success with no data becomes a
                    // SuccessException error instead of an item.
                    tResponse.data == null -> Observable.error(SuccessException())
                    else -> Observable.just(tResponse.data!!)
                }
                // The success code is checked first; other codes of 40000 or more, e.g. 40001,
                // become ErrorException, and lower ones, e.g. 500, become ApiException.
                code >= 40000 -> Observable.error(ErrorException(code, message))
                else -> Observable.error(ApiException(code, message!!))
            }
        }
    }

    companion object {
        /**
         * Unwraps the response data and turns error codes into exceptions.
         */
        fun <T> handleResult(): ObservableTransformer<BaseRespone<T>, T> {
            return ObservableTransformer { upstream ->
                upstream
                        .onErrorResumeNext(ErrorResumeFunction())
                        .flatMap(ResponseFunction())
            }
        }
    }
}
