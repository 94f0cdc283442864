package com.quarivik;

/**
 * A memory section of a product. Memory i of Product.getMemories is kNvmMemory i and sits at
 * ordinal 4 + i, after the four leading sections.
 */
public enum ParameterSpace
{
    /** The parameters currently in use on the device. */
    kActiveMemory,
    /** The system parameters currently in use on the device. */
    kSystemActiveMemory,
    /** The system parameters stored in non-volatile memory. */
    kSystemNvmMemory,
    /** Every memory section at once. */
    kAllMemories,
    kNvmMemory0,
    kNvmMemory1,
    kNvmMemory2,
    kNvmMemory3,
    kNvmMemory4,
    kNvmMemory5,
    kNvmMemory6,
    kNvmMemory7
}
