package com.dorsara.mobile.ui.account

/**
 *  Interface for account automatic login
 **/
interface IAccountAutoLogin{

    /**
     * Called with the uid of the account that was tapped.
     */
    fun onAccountClicked(uid: Long)
}
