// Stand-in for Firebase Auth (a sign-in service, not rebuilt): phone sign-in with no SMS sent; the uid is
// the phone number's digits.
package com.google.firebase.auth

class FirebaseAuth private constructor() {
    var currentUser: FirebaseUser? = null
        private set

    /** Signs in at once with any code; a phone number without digits is refused. */
    fun signInWithPhoneNumber(phone: String, smsCode: String): FirebaseUser {
        val uid = phone.filter { it.isDigit() }
        require(uid.isNotEmpty() && smsCode.isNotEmpty()) { "Phone number and code are required" }
        // Returns the user at once, whereas Firebase sign-in finishes later through a Task.
        return FirebaseUser(uid).also { currentUser = it }
    }

    fun signOut() {
        currentUser = null
    }

    companion object {
        private val instance = FirebaseAuth()

        @JvmStatic
        fun getInstance() = instance
    }
}
