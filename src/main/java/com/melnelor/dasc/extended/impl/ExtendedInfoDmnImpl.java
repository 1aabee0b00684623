/*
 * Spring service bean that implements ExtendedInfoDmn and has no members of its own.
 */
package com.melnelor.dasc.extended.impl;

import com.melnelor.dasc.extended.api.ExtendedInfoDmn;

import org.springframework.stereotype.Service;

@Service
public class ExtendedInfoDmnImpl implements ExtendedInfoDmn {
}
