// Stand-in for the Firebase KTX entry point: only a receiver for extensions such as Firebase.functions.
package com.google.firebase.ktx

object Firebase
