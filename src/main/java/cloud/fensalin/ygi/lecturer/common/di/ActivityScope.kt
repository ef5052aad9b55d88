/*
 * Scope annotation for objects that live as long as one screen's component.
 */
package cloud.fensalin.ygi.lecturer.common.di

import javax.inject.Scope

@Scope
@Retention(AnnotationRetention.RUNTIME)
annotation class ActivityScope
