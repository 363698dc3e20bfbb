/*
 * Records the upgrade survey's answers, or a skip, in analytics and then sends the user to
 * MainActivity. bindView loads the current user synchronously and keeps its trips-archive flag.
 * When that flag is off, it hides the unlimited-trips option. The same flag is attached to every
 * submitted event, and both click handlers need bindView to have run first.
 */
package tech.drarivo.travelbudget.survey

import io.reactivex.disposables.CompositeDisposable
import javax.inject.Inject
import tech.drarivo.travelbudget.analytics.Analytics
import tech.drarivo.travelbudget.common.UserSession
import tech.drarivo.travelbudget.common.injection.view.PerView
import tech.drarivo.travelbudget.repositories.UserRepository

@PerView
class UpgradeSurveyPresenter @Inject constructor(
  private val analytics: Analytics,
  private val userSession: UserSession,
  private val userRepository: UserRepository
) {

  private val subscriptions = CompositeDisposable()
  private lateinit var view: View

  /**
   * Stays false until bindView overwrites it from the user record.
   */
  private var isTripsArchiveEnabled = false

  fun bindView(view: View) {
    this.view = view

    // This is a blocking read on the calling thread, and it runs during the activity's onCreate.
    this.isTripsArchiveEnabled = userRepository.getUserByIdSync(userSession.currentUserId).isTripsArchiveEnabled
    if (!isTripsArchiveEnabled) {
      view.hideUnlimitedTripsAnswer()
    }
  }

  fun unbindView() {
    subscriptions.clear()
  }

  fun onSubmitClicked() {
    // Whitespace-only text becomes null. For example, "  " with all five boxes clear is tracked as
    // a skip, not as a submission.
    val freeFormAnswer = view.freeFormAnswer.isBlank().let { if (it) null else view.freeFormAnswer }
    if (!view.categoriesTicked && !view.splitCostsTicked && !view.searchTicked &&
      !view.placesPhotosTicked && !view.unlimitedTripsTicked && freeFormAnswer == null) {
      analytics.trackUpgradeSurveySkipped()
    } else {
      analytics.trackUpgradeSurveySubmitted(
        optionCategoriesTicked = view.categoriesTicked,
        optionSplitCostsTicked = view.splitCostsTicked,
        optionSearchTicked = view.searchTicked,
        optionPlacesPhotosTicked = view.placesPhotosTicked,
        optionUnlimitedTripsTicked = view.unlimitedTripsTicked,
        isTripsArchiveEnabled = this.isTripsArchiveEnabled,
        freeFormAnswer = freeFormAnswer
      )
    }
    view.startMainActivity()
  }

  fun onCloseClicked() {
    analytics.trackUpgradeSurveySkipped()
    view.startMainActivity()
  }

  interface View {
    val categoriesTicked: Boolean
    val splitCostsTicked: Boolean
    val searchTicked: Boolean
    val placesPhotosTicked: Boolean
    val unlimitedTripsTicked: Boolean
    val freeFormAnswer: String
    fun startMainActivity()
    fun hideUnlimitedTripsAnswer()
  }

}
