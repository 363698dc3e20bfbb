/*
 * Runs the feature survey screen: three checkboxes and a text field, whose current state
 * FeatureSurveyPresenter reads through its View interface. onCreate sets the layout, injects and
 * binds the presenter, then sends both button clicks to it, and onDestroy unbinds it. The
 * presenter decides what to record and calls back startMainActivity to leave the screen.
 */
package tech.drarivo.travelbudget.survey

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.EditText
import com.google.android.material.button.MaterialButton
import com.google.android.material.checkbox.MaterialCheckBox
import javax.inject.Inject
import tech.drarivo.travelbudget.R
import tech.drarivo.travelbudget.common.BaseActivity
import tech.drarivo.travelbudget.main.MainActivity

class FeatureSurveyActivity : BaseActivity(), FeatureSurveyPresenter.View {

  @Inject lateinit var presenter: FeatureSurveyPresenter

  /**
   * Each getter looks up its view and reads it on every access, so the presenter sees what is
   * ticked at the moment it asks.
   */
  override val firstOptionTicked: Boolean
    get() = findViewById<MaterialCheckBox>(R.id.answer_categories).isChecked

  override val secondOptionTicked: Boolean
    get() = findViewById<MaterialCheckBox>(R.id.answer_split_costs).isChecked

  override val thirdOptionTicked: Boolean
    get() = findViewById<MaterialCheckBox>(R.id.answer_places_photos).isChecked

  override val freeFormAnswer: String
    get() = findViewById<EditText>(R.id.answer_unlimited_trips).text.toString()

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(R.layout.activity_feature_survey)
    // Injection has to come before bindView, because reading the lateinit presenter earlier throws
    // UninitializedPropertyAccessException.
    component.inject(this)
    presenter.bindView(this)

    findViewById<MaterialButton>(R.id.submit_button).setOnClickListener { presenter.onSubmitClicked() }
    findViewById<MaterialButton>(R.id.close_button).setOnClickListener { presenter.onCloseClicked() }
  }

  override fun onDestroy() {
    presenter.unbindView()
    super.onDestroy()
  }

  override fun startMainActivity() {
    // This activity does not call finish itself; leaving is handed to
    // MainActivity.startWithoutBackStack.
    MainActivity.startWithoutBackStack(this)
  }

  companion object {
    fun createIntent(context: Context) = Intent(context, FeatureSurveyActivity::class.java)
    fun start(context: Context) = context.startActivity(createIntent(context))
  }
}
