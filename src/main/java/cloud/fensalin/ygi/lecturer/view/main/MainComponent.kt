/*
 * Screen component for the main activity; it depends on AppComponent and scopes the presenter to
 * one activity.
 */
package cloud.fensalin.ygi.lecturer.view.main

import cloud.fensalin.ygi.lecturer.common.di.ActivityScope
import cloud.fensalin.ygi.lecturer.common.di.AppComponent
import dagger.Component

@ActivityScope
@Component(dependencies = [AppComponent::class], modules = [MainModule::class])
interface MainComponent {
    fun inject(activity: MainActivity)
}
