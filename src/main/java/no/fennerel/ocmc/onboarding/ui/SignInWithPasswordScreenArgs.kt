/*
 * Typed form of the isPassword navigation argument. toBundle and fromBundle use the same key, so a
 * round trip keeps the value, and the argument has no default.
 */
package no.fennerel.ocmc.onboarding.ui

import android.os.Bundle

import androidx.navigation.NavArgs

data class SignInWithPasswordScreenArgs(
  val isPassword: Boolean
) : NavArgs {
  fun toBundle(): Bundle {
    val result = Bundle()
    result.putBoolean("isPassword", this.isPassword)
    return result
  }

  companion object {
    @JvmStatic
    fun fromBundle(bundle: Bundle): SignInWithPasswordScreenArgs {
      bundle.classLoader = SignInWithPasswordScreenArgs::class.java.classLoader
      val __isPassword : Boolean
      // The containsKey check is needed because getBoolean returns false for a missing key, which
      // could not be told apart from an explicit false.
      if (bundle.containsKey("isPassword")) {
        __isPassword = bundle.getBoolean("isPassword")
      } else {
        throw IllegalArgumentException("Required argument \"isPassword\" is missing and does not have an android:defaultValue")
      }
      return SignInWithPasswordScreenArgs(__isPassword)
    }
  }
}
