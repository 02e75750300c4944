/*
 * Root object of the parsed filter file, holding one target list.
 */
package com.zaltator.protocol.scanner;

import java.util.List;

/**
 * The device-name filter file: one target per band family.
 */
public class BHFilterModel {

    public List<BHFilterTargetItem> targets;
}
