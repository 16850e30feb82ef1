/*
 * Single-method callback interface whose implementers supply a no-argument hasSubscription
 * reaction.
 */
package com.ixtetia.booster.main.utils

interface HasSubscriptionLIstener {

    fun hasSubscription();

}
