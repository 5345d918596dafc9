/*
 * Wraps a nullable KaiFuEntity list with a count stored separately from it.
 */
package com.belnotra.sysdk.entity

data class KaiFuDataEntity(
        val list: List<KaiFuEntity>?,
        val count: Int
)
