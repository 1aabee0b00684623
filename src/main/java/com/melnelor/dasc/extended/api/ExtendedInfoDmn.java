/*
 * Service interface that declares no methods; ExtendedInfoDmnImpl is its Spring bean.
 */
package com.melnelor.dasc.extended.api;

public interface ExtendedInfoDmn {
}
