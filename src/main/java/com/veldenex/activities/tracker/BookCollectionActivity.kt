/*
 * Shows the books (Vital documents) of one book collection in a two-column grid and lets the user
 * select several of them to remove, delete or file into another collection. createIntent registers
 * a BookCollectionModel with the application's view-model provider and puts only its id in the
 * Intent. onCreate reads that id, and observeModel looks the model up to bind the title and the
 * document list; clearCachedCollection drops the model again on back. Selection mode is driven by
 * ManageViewModel.pendingState: any non-null value other than -1 enters it, -1 leaves it, and
 * resetSelectionState writes -1.
 */
package com.veldenex.activities.tracker

import android.app.Activity
import android.app.ActivityOptions
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView
import app.binding.BookCollectionBinding
import app.dialogs.BottomDialog
import app.dialogs.BottomDialog.BottomOption
import app.dialogs.CenteredDialog
import app.dialogs.CenteredDialog.CenteredOption
import app.documents.list.SelectableViewHolder
import app.library.manage.ManageViewModel
import app.ui2.BaseActivity
import app.util.ViewUtils.DebouncedClickListener
import app.vitals.list.VitalAdapter
import app.vitals.list.VitalViewHolder
import viewmodels.BookCollectionModel
import com.veldenex.MainApplication
import com.veldenex.activities.vital_create.SelectVitalActivity
import com.veldenex.core.analytics.Analytics
import com.veldenex.core.db.BVDocuments
import com.veldenex.core.db.documents.Vital
import com.veldenex.core.db.documents.inlined.bookCollections.AllBookCollection
import com.veldenex.core.db.documents.inlined.bookCollections.BookCollection
import com.veldenex.core.db.documents.inlined.bookCollections.StatusBookCollection
import com.veldenex.core.db.documents.inlined.bookCollections.YearlyStatusBookCollection
import com.veldenex.views.scrollers.recycler.BVGridLayoutManager
import com.underline.booktracker.R
import data.request.RequestManager

class BookCollectionActivity: BaseActivity(),
  SelectableViewHolder.SelectionListener {

  companion object {

    /**
     * Slides the new screen in vertically while the current one stays put; the result is meant as
     * the options bundle for startActivity.
     */
    @JvmStatic
    fun makeTransitionBundle(context: Context): Bundle = ActivityOptions.makeCustomAnimation(
      context,
      R.anim.screen_vertical_in,
      R.anim.screen_stay
    ).toBundle()

    /**
     * Must be used to start this screen, because observeModel finds the collection only through
     * the model registered here under the same id.
     */
    @JvmStatic
    fun createIntent(context: Context, item: BookCollection): Intent {
      val intent = Intent(context, BookCollectionActivity::class.java)
      //The collection is handed over through the shared view models, only its id goes into the Intent
      (context.applicationContext as MainApplication).viewModelProvider.addModel(BookCollectionModel(item))
      intent.putExtra("COLLECTION", item.id)
      return intent
    }
  }

  /**
   * One-shot observer: it unregisters itself on its first delivery, null or not, so the title is
   * set at most once through it.
   */
  class CollectionObserver(
    private val model: BookCollectionModel,
    private val activity: BookCollectionActivity
  ): Observer<BookCollection> {
    override fun onChanged(collection: BookCollection?) {
      model.collectionLive.removeObserver(this)
      if (collection == null) {
        return
      }
      activity.collection = collection
      activity.updateTitle()
    }
  }

  /**
   * Key under which the collection's model sits in the application's view-model provider.
   */
  private lateinit var collectionId: String //String ID of collection
  /**
   * Set either directly in observeModel or later by CollectionObserver; showOptionsMenu,
   * deleteSelectedVitals, onActivityResult and updateTitle read it, and reading it before it is
   * set throws UninitializedPropertyAccessException.
   */
  private lateinit var collection: BookCollection
  lateinit var binding: BookCollectionBinding
  private val adapter = VitalAdapter(watchDogName, VitalViewHolder.VitalListMode.All, this)
  private var selectionMode = false

  private lateinit var layoutManager: BVGridLayoutManager

  /**
   * With at least one selected book, opens the collection picker under request code 800, handled
   * in onActivityResult; with none, it only resets the selection state, which closes selection
   * mode through the pendingState observer.
   */
  private fun addToCollection() {
    val selectedBookCount = adapter.items.count {
      it.isSelected
    }
    if(selectedBookCount > 0){
      startActivityForResult(
        BookCollectionListActivity.createIntent(this, true), 800,
        BookCollectionListActivity.createTransitionOptions(this)
      )
    }
    else{
      resetSelectionState()
    }
  }

  /**
   * Removes this collection from the user's list and submits the user write, then leaves through
   * onBackPressed, which also drops the cached model.
   */
  private fun removeCollectionFromUser() {
    val user = mainApplication.sessionManager.user
    val collections = user.bookCollection
    collections.remove(this.collection)
    RequestManager.getInstance().submit(user.getWriteJob(watchDogName, this))
    onBackPressed()
  }

  /**
   * For an ordinary collection, unlinks each selected book from it and writes the books. For the
   * All collection, books cannot just be unlinked, so after confirmation the documents themselves
   * are deleted.
   */
  private fun deleteSelectedVitals(){
    val vitals = BVDocuments()
    adapter.items.forEach {
      if(it.isSelected){
        vitals.add(it.getDocument())
      }
    }
    val vitCount = vitals.size
    if(vitCount == 0){
      resetSelectionState()
      return
    }
    if (collection !is AllBookCollection) {
      vitals.forEach {
        val vital = it as Vital
        val collectionSet = vital.bookCollections
        collectionSet.remove(collection.id)
        vital.bookCollections = collectionSet
        // Leaving a status collection also resets the book's status to the value named by
        // Vital.Status.all.
        if(collection is StatusBookCollection){
          (vital).status = Vital.Status.all.name
        }
      }
      Analytics.getInstance().logMultiSelectDelete(analyticsContext, vitCount, vitCount)
      RequestManager.getInstance().submit(vitals.getWriteJob(watchDogName, this))
      // The reset runs 50 ms later and only if the activity is still alive, so it never touches a
      // finished screen.
      Handler().postDelayed({
        if (!isAlive) {
          return@postDelayed
        }
        resetSelectionState()
      }, 50)
    }
    else {
      // Only the All collection reaches this confirmation dialog; "not now" or dismissing it
      // leaves the selection as it was.
      val yes = CenteredOption(
        Analytics.ClickId.yes,
        R.string.yes_delete,
        R.style.button_text_normal,
        R.drawable.button_salmon,
        R.drawable.centered_delete
      )
      val no = CenteredOption(
        Analytics.ClickId.no,
        R.string.not_now,
        R.style.link_blue,
        0,
        0
      )
      CenteredDialog(
        Analytics.Name.delete,
        analyticsContext,
        this,
        contentView,
        getString(
          if (vitCount > 1) {
            R.string.delete_items
          } else {
            R.string.delete_item
          }
        ),
        getString(R.string.delete_popup_book_description),
        arrayOf(
          yes,
          no
        ) //in this case remove from ALL collection - delete the book
      ) { _, option ->
        if (!isAlive || option == null) {
          return@CenteredDialog
        }
        // Options are told apart by their text resource, so only the yes_delete option deletes.
        if (option.textRes == R.string.yes_delete) {
          Analytics.getInstance().logMultiSelectDelete(analyticsContext, vitCount, vitCount)
          RequestManager.getInstance().submit(vitals.getDeleteJob(watchDogName, this))
          Handler().postDelayed({
            if (!isAlive) {
              return@postDelayed
            }
            resetSelectionState()
          }, 50)
        }
      }.show()
    }
  }

  /**
   * Looked up anew on each read; it is null when no model is registered under collectionId.
   */
  private val collectionModel: BookCollectionModel?
    get() {
      return mainApplication.getViewModel(collectionId) as BookCollectionModel?
    }

  private fun observeModel() {
    // Without a cached model (the process was restarted) there is no collection to show, so the
    // screen closes.
    val model = collectionModel ?: return finish()
    // A model that already holds its collection is used at once; otherwise the one-shot observer
    // waits for the first value.
    if (model.collectionLive.value != null) {
      collection = model.collectionLive.value!!
      updateTitle()
    }
    else {
      Log.d("BookCollectionActivity", "Starting to observe model since is not available")
      model.collectionLive.observe(this, CollectionObserver(model, this))
    }
    // Each new list fully replaces the adapter contents; an empty list shows the empty placeholder
    // instead of the grid, and a null one is ignored.
    model.documentsLive.observe(this, object: Observer<BVDocuments> {
      override fun onChanged(documents: BVDocuments?) {
        if (documents == null) {
          return
        }
        if (documents.size == 0){
          binding.emptyCollection.visibility = View.VISIBLE
          binding.vitals.visibility = View.GONE
        }
        else{
          binding.emptyCollection.visibility = View.GONE
          binding.vitals.visibility = View.VISIBLE
        }
        adapter.setDocumentsOrdered(documents, ArrayList())
        adapter.notifyDataSetChanged()
      }
    })
    // -1 means leave selection mode; any other non-null value enters it with nothing preselected.
    ManageViewModel.from(this).pendingState.observe(this) { integer ->
      if (integer == null) {
        return@observe
      }
      if (integer != -1) {
        enterSelectionMode()
      } else {
        exitSelectionMode()
      }
    }
  }

  private fun enterSelectionMode() {
    enterSelectionModeAt(-1)
  }

  /**
   * Clears every selection first, then preselects the given position if it is 0 or more; -1 means
   * none. For example, a double tap on item 3 leaves exactly item 3 selected.
   */
  private fun enterSelectionModeAt(selectedPos: Int) {
    selectionMode = true
    binding.multiSelectHeader.visibility = View.VISIBLE
    binding.multiSelectBottom.visibility = View.VISIBLE
    val items = adapter.items
    items.deselectAll()
    if (selectedPos >= 0) {
      items[selectedPos].isSelected = true
    }
    adapter.refreshAllStates()
  }

  private fun exitSelectionMode() {
    selectionMode = false
    binding.multiSelectHeader.visibility = View.GONE
    binding.multiSelectBottom.visibility = View.GONE
    adapter.refreshAllStates()
  }

  override fun onUserClick(position: Int) {
    return
  }

  override fun onBookClick(position: Int) {
    return
  }

  /**
   * A double tap enters selection mode with the tapped book already selected.
   */
  override fun onDoubleTap2(position: Int) {
    enterSelectionModeAt(position)
  }

  override fun onItemAction(position: Int) {
    //Nothing
  }

  /**
   * Opens the profile of the book at the tapped position.
   */
  override fun onItemClick(position: Int) {
    val document = adapter.items.toDocuments().get(position) as Vital
    startActivity(
        MyBookProfileActivity.createIntent(this, document),
        MyBookProfileActivity.makeTransitionBundle(this)
    )
  }

  override fun onSaveClicked(position: Int) {
    //Do nothing
  }

  override fun onShareClicked(position: Int) {
    //Do nothing
  }

  /**
   * Every collection offers "select books"; only custom collections also offer deleting the
   * collection itself.
   */
  private fun showOptionsMenu() {
    val options: MutableList<BottomOption> = ArrayList()
    options.add(BottomOption(
        Analytics.ClickId.select_books,
        R.drawable.bottom_select,
        R.string.select_books
    ))
    if (collection.type == BookCollection.ListType.custom) {
      options.add(BottomOption(
          Analytics.ClickId.delete_collection,
          R.drawable.bottom_delete,
          R.string.delete
      ))
    }
    val dialog = BottomDialog(Analytics.Name.vital_options.name, analyticsContext, this, options) { option ->
      if (!isAlive || option == null) {
        return@BottomDialog
      }
      // The chosen option is matched by its label resource.
      when (option.labelRes) {
        R.string.delete -> removeCollectionFromUser()
        R.string.select_books -> enterSelectionMode()
      }
    }
    dialog.show()
  }

  /**
   * Handles the collection picker started by addToCollection (code 800). For each selected book,
   * it applies the returned status if one came back, adds the returned collection id, and moves
   * the book out of a yearly status collection. Example: a book in {c1, y} viewed in yearly
   * collection y with "c2" returned ends in {c1, c2}. All changed books go out in one write, then
   * selection mode closes.
   */
  override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
    super.onActivityResult(requestCode, resultCode, data)
    if (resultCode != Activity.RESULT_OK) {
      return
    }
    if (requestCode == 800) {
      val id: String?
      val status: String?
      id = if (data == null) {
        null
      } else {
        data.getStringExtra("RET_COLLECTION_ID")
      }
      status = if (data == null) {
        null
      } else {
        data.getStringExtra("RET_COLLECTION_STATUS")
      }
      val vitals = BVDocuments()
      adapter.items.forEach {
        if(it.isSelected){
          val vital = it.getDocument<Vital>()
          if(status != null){
            vital.status = status
          }
          val collectionSet = vital.bookCollections
          if (id != null) {
            collectionSet.add(id)
          }
          if(collection is YearlyStatusBookCollection){
            collectionSet.remove(collection.id)
          }

          vital.bookCollections = collectionSet
          vitals.add(vital)
        }
      }
      val job = vitals.getWriteJob(watchDogName, this)
      RequestManager.getInstance().submit(job)
      exitSelectionMode()
    }
  }

  override fun onBackPressed() {
    // super runs first, so the screen is already finishing when the cached model is dropped.
    super.onBackPressed()

    //Drop the cached collection model on exit
    clearCachedCollection()
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)

    // createIntent always sets this extra; without it, !! throws here.
    collectionId = intent.getStringExtra("COLLECTION")!!
    // Two columns, scrolling vertically.
    layoutManager = BVGridLayoutManager(this, 2, RecyclerView.VERTICAL, false)
    binding.vitals.adapter = adapter
    binding.vitals.layoutManager = layoutManager
    // Both the add and new buttons open the same book picker.
    binding.addBook.setOnClickListener(object: DebouncedClickListener() {
      override fun onDebouncedClick(view: View) {
        openVitalPicker()
      }
    })
    binding.newBook.setOnClickListener(object: DebouncedClickListener() {
      override fun onDebouncedClick(view: View) {
        openVitalPicker()
      }
    })
    binding.dismiss.setOnClickListener(object: DebouncedClickListener() {
      override fun onDebouncedClick(view: View) {
        onBackPressed()
      }
    })
    binding.multiSelectX.setOnClickListener(object: DebouncedClickListener() {
      override fun onDebouncedClick(view: View) {
        resetSelectionState()
      }
    })
    // The three-dots button opens the bottom options menu built from the current collection.
    binding.threeDots.setOnClickListener(object: DebouncedClickListener() {
      override fun onDebouncedClick(view: View) {
        showOptionsMenu()
      }
    })
    binding.deleteSelectedBooks.setOnClickListener(object: DebouncedClickListener() {
      override fun onDebouncedClick(view: View) {
        deleteSelectedVitals()
      }
    })

    binding.addToCollection.setOnClickListener(object: DebouncedClickListener() {
      override fun onDebouncedClick(view: View) {
        addToCollection()
      }
    })

    observeModel()
  }

  /**
   * Passes the current collection to the book picker, started under request code 786.
   */
  fun openVitalPicker() {
    val intent = SelectVitalActivity.createIntent(
      this@BookCollectionActivity,
      null,
      collection,
      null,
      null,
      null,
      null
    )
    startActivityForResult(
      intent,
      786
    )
  }

  override fun getWatchDogPrefix(): String {
    return "BookCollectionActivity"
  }

  override fun getScreenId(): String {
    return "book"
  }

  override fun isSelectionMode(): Boolean {
    return selectionMode
  }

  /**
   * Flips one book's selection, redraws only that holder, and publishes the new total to
   * ManageViewModel.selectedCount.
   */
  override fun onSelectionToggle(position: Int) {
    val item = adapter.items[position]
    item.isSelected = !item.isSelected
    adapter.updateItemState(position, SelectableViewHolder.SelectionState.of(true, item.isSelected, false))
    ManageViewModel.from(this).selectedCount.value = adapter.items.countSelected()
  }

  /**
   * Does not change the views itself; the pendingState observer set in observeModel reacts to -1
   * by calling exitSelectionMode.
   */
  private fun resetSelectionState() {
    ManageViewModel.from(this).pendingState.value = -1
  }

  private fun updateTitle() {
    binding.collectionTitle.text = collection.title
  }

  /**
   * Removes the model that createIntent registered, so the provider no longer holds this
   * collection.
   */
  fun clearCachedCollection() {
    mainApplication.viewModelProvider.remove(collectionId)
  }

  /**
   * Must set binding and contentView before onCreate's body runs, since onCreate uses binding
   * right after super.onCreate.
   */
  override fun initViews() {
    binding = BookCollectionBinding.inflate(LayoutInflater.from(this))
    contentView = binding.root
  }
}
