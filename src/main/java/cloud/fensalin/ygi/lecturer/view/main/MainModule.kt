/*
 * Provides the main activity as Activity and binds MainPresenter as its single IMainPresenter for
 * the screen's lifetime.
 */
package cloud.fensalin.ygi.lecturer.view.main

import android.app.Activity
import cloud.fensalin.ygi.lecturer.common.di.ActivityScope
import dagger.Module
import dagger.Provides

@Module
class MainModule(private val activity: MainActivity) {

    @Provides
    fun activity(): Activity = activity

    @Provides
    @ActivityScope
    fun presenter(presenter: MainPresenter): IMainPresenter = presenter
}
