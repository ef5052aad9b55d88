/*
 * Screen component for the details screen; it depends on AppComponent and scopes the presenter to
 * one activity.
 */
package cloud.fensalin.ygi.lecturer.view.details

import cloud.fensalin.ygi.lecturer.common.di.ActivityScope
import cloud.fensalin.ygi.lecturer.common.di.AppComponent
import dagger.Component

@ActivityScope
@Component(dependencies = [AppComponent::class], modules = [DetailsModule::class])
interface DetailsComponent {
    fun inject(activity: DetailsActivity)
}
