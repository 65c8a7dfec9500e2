// Stand-in for Firebase Cloud Messaging's RemoteMessage: the data payload of a push.
package com.google.firebase.messaging

class RemoteMessage(val data: Map<String, String>)
