/*
 * Runs the upgrade survey: five option checkboxes and a free-text field, whose live state
 * UpgradeSurveyPresenter reads through its View interface. onCreate sets the layout, injects and
 * binds the presenter, then sends both button clicks to it, and onDestroy unbinds it. While
 * binding, the presenter may call hideUnlimitedTripsAnswer, and it calls startMainActivity to
 * leave. The companion can also launch the survey on top of a rebuilt task whose root is
 * MainActivity.
 */
package tech.drarivo.travelbudget.survey

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.EditText
import androidx.core.app.TaskStackBuilder
import com.google.android.material.button.MaterialButton
import com.google.android.material.checkbox.MaterialCheckBox
import javax.inject.Inject
import tech.drarivo.travelbudget.R
import tech.drarivo.travelbudget.common.BaseActivity
import tech.drarivo.travelbudget.main.MainActivity

class UpgradeSurveyActivity : BaseActivity(), UpgradeSurveyPresenter.View {

  @Inject lateinit var presenter: UpgradeSurveyPresenter

  override val categoriesTicked: Boolean
    get() = findViewById<MaterialCheckBox>(R.id.answer_categories).isChecked

  override val splitCostsTicked: Boolean
    get() = findViewById<MaterialCheckBox>(R.id.answer_split_costs).isChecked

  override val searchTicked: Boolean
    get() = findViewById<MaterialCheckBox>(R.id.answer_search).isChecked

  override val placesPhotosTicked: Boolean
    get() = findViewById<MaterialCheckBox>(R.id.answer_places_photos).isChecked

  override val unlimitedTripsTicked: Boolean
    get() = findViewById<MaterialCheckBox>(R.id.answer_unlimited_trips).isChecked

  override val freeFormAnswer: String
    get() = findViewById<EditText>(R.id.answer_other).text.toString()

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(R.layout.activity_upgrade_survey)
    component.inject(this)
    // bindView may call hideUnlimitedTripsAnswer, which uses findViewById, so setContentView must
    // already have run.
    presenter.bindView(this)

    findViewById<MaterialButton>(R.id.submit_button).setOnClickListener { presenter.onSubmitClicked() }
    findViewById<MaterialButton>(R.id.close_button).setOnClickListener { presenter.onCloseClicked() }
  }

  override fun onDestroy() {
    presenter.unbindView()
    super.onDestroy()
  }

  override fun startMainActivity() {
    MainActivity.startWithoutBackStack(this)
  }

  override fun hideUnlimitedTripsAnswer() {
    // GONE also gives up the space the checkbox took in the layout, so the views below it move up.
    findViewById<MaterialCheckBox>(R.id.answer_unlimited_trips).visibility = View.GONE
  }

  companion object {
    fun createIntent(context: Context) = Intent(context, UpgradeSurveyActivity::class.java)

    /**
     * Builds a two-activity stack, with MainActivity at the bottom and this survey on top, and
     * starts both together so that pressing back from the survey lands in MainActivity.
     */
    fun startWithMainActivityInBackStack(activity: Activity) {
      TaskStackBuilder.create(activity)
        .apply {
          addNextIntent(MainActivity
            .createIntent(activity).apply {
              // New task flags cause any existing task that would be
              // associated with the activity to be cleared before the
              // activity is started. That way, all existing task will be replaced
              // with the task created by the intent.
              addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
              addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
            }
          )
          // Added last, so this is the activity shown first. MainActivity below it is created only
          // when the user navigates back.
          addNextIntent(createIntent(activity))
        }
        .startActivities()
      // Passing zero for both animations turns off the transition into the rebuilt task.
      activity.overridePendingTransition(0, 0)
    }
  }
}
