/*
 * Provides the details activity as Activity and binds DetailsPresenter as the screen's single
 * IDetailsPresenter.
 */
package cloud.fensalin.ygi.lecturer.view.details

import android.app.Activity
import cloud.fensalin.ygi.lecturer.common.di.ActivityScope
import dagger.Module
import dagger.Provides

@Module
class DetailsModule(private val activity: DetailsActivity) {

    @Provides
    fun activity(): Activity = activity

    @Provides
    @ActivityScope
    fun presenter(presenter: DetailsPresenter): IDetailsPresenter = presenter
}
