/*
 * Subclasses apply these with compose, so subscribers can update views directly in their
 * callbacks.
 */
package cloud.fensalin.ygi.lecturer.service.rest.repository

import io.reactivex.CompletableTransformer
import io.reactivex.SingleTransformer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * Work runs on the io scheduler and results arrive on the main thread.
 */
abstract class RepositoryBase {
    /**
     * Generic per call, so each Single chain gets a transformer for its own element type.
     */
    fun <T> applySchedulersForSingleTransformer() = SingleTransformer<T, T> {
        it.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
    }

    fun applySchedulersForCompleteableTransformer() = CompletableTransformer {
        it.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
    }
}
