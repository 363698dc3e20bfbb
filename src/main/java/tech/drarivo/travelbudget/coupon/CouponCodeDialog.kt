/*
 * A bottom-sheet dialog for entering a coupon code, opened through show() with the class simple
 * name as its fragment tag. onCreate applies the bottom-sheet style and injects analytics through
 * a Dagger view component built on the application component. Both the keyboard's send action and
 * the redeem button run the same check. That check opens CouponActivity with the entered text and
 * dismisses the dialog only when the text is not blank.
 */
package tech.drarivo.travelbudget.coupon

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText

import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager

import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.google.android.material.button.MaterialButton

import javax.inject.Inject

import tech.drarivo.travelbudget.R
import tech.drarivo.travelbudget.TravelBudgetApp
import tech.drarivo.travelbudget.analytics.Analytics
import tech.drarivo.travelbudget.common.injection.view.DaggerViewComponent
import tech.drarivo.travelbudget.common.injection.view.ViewModule

class CouponCodeDialog : BottomSheetDialogFragment() {

  companion object {
    private val TAG = CouponCodeDialog::class.java.simpleName

    fun show(fragmentManager: FragmentManager) {
      CouponCodeDialog().show(fragmentManager, TAG)
    }
  }

  @Inject lateinit var analytics: Analytics

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    // setStyle takes effect only when it is called before the dialog is created, so it belongs in
    // onCreate.
    setStyle(DialogFragment.STYLE_NORMAL, R.style.BottomSheetDialog)

    // context!! holds because the fragment is attached by the time onCreate runs.
    DaggerViewComponent.builder()
        .applicationComponent(TravelBudgetApp.get(context!!).component)
        .viewModule(ViewModule(context))
        .build()
        .inject(this)
  }

  override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
    return inflater.inflate(R.layout.dialog_coupon_code, container, false)
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    requireView().findViewById<EditText>(R.id.coupon_code).setOnEditorActionListener { _, actionId, _ ->
      return@setOnEditorActionListener if (actionId == EditorInfo.IME_ACTION_SEND) {
        checkIfCodeNotBlankThenOpenCouponActivity()
        true
      } else {
        false
      }
    }
    requireView().findViewById<MaterialButton>(R.id.button_redeem).setOnClickListener {
      checkIfCodeNotBlankThenOpenCouponActivity()
    }

    requireView().findViewById<EditText>(R.id.coupon_code).requestFocus()
  }

  private fun checkIfCodeNotBlankThenOpenCouponActivity() {
    val code = requireView().findViewById<EditText>(R.id.coupon_code)
    // isBlank rejects both empty and whitespace-only input. Accepted text is passed untrimmed, so
    // " ABC " reaches CouponActivity as " ABC ".
    if (!code.text.toString().isBlank()) {
      CouponActivity.start(context!!, requireView().findViewById<EditText>(R.id.coupon_code).text.toString())
      // The dialog is dismissed after starting the activity, so on blank input it stays open with
      // no feedback.
      dismiss()
    }
  }
}
