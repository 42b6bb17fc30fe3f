/*
 * Marker annotation with no members and SOURCE retention, so it leaves no trace at runtime.
 */
package com.talteria.clorisapp.mvp.home;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface HomeMenu {
}
