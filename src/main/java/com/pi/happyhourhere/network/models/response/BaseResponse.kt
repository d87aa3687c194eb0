/*
 * Models a server reply that carries only a message string.
 */
package com.pi.happyhourhere.network.models.response

data class BaseResponse(
        val message: String
)
