// Stand-in for Firebase Auth's signed-in user.
package com.google.firebase.auth

/**
 * Only a uid here, unlike Firebase's abstract user with profile data.
 */
class FirebaseUser(val uid: String)
