/*
 * Creates the app's Dagger component once, in onCreate, and keeps it for the whole process.
 * Services, activities, fragments and the Glide module reach it through the application context
 * and inject themselves.
 */
package com.lorlara.app;

import android.app.Application;

import com.lorlara.di.component.ActivityInjector;
import com.lorlara.di.component.DaggerRadioComponent;
import com.lorlara.di.module.AppModule;

/**
 * Builds the object graph once for the whole process.
 */
public class RadioApplication extends Application {

    private ActivityInjector activityInjector;

    @Override
    public void onCreate() {
        super.onCreate();
        activityInjector = DaggerRadioComponent.builder().appModule(new AppModule(this)).build();
    }

    /**
     * Returns null if called before onCreate, because the field is set only there.
     */
    public ActivityInjector getActivityInjector() {
        return activityInjector;
    }
}
