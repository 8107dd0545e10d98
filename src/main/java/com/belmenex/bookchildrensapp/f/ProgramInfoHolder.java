/*
 * Wraps one ProgramInfoData in a mutable public field, which may be null.
 */
package com.belmenex.bookchildrensapp.f;

import com.belmenex.bookchildrensapp.datas.ProgramInfoData;

public final class ProgramInfoHolder {

    public ProgramInfoData programInfo = null;

    public ProgramInfoHolder(ProgramInfoData programInfo){
        this.programInfo = programInfo;
    }
}
