// Stands in for the Kotlin extension of firebase-dynamic-links-ktx, which is not served: the
// `Firebase.dynamicLinks` entry point, giving the served FirebaseDynamicLinks of the default app.
package com.google.firebase.dynamiclinks.ktx

import com.google.firebase.dynamiclinks.FirebaseDynamicLinks
import com.google.firebase.ktx.Firebase

val Firebase.dynamicLinks: FirebaseDynamicLinks
    get() = FirebaseDynamicLinks.getInstance()
