/*
 * Saves edits to a goal: the name and description set on this ViewModel are written under the
 * goal's path. When an image file is present, it is decoded, checked by the nudity checker and
 * uploaded first. updateGoal returns a Completable chain in which the image step produces a URL,
 * empty when there is no image, and that URL is handed to saveGoal. Callers set the fields before
 * calling updateGoal and subscribing.
 */
package com.brarora.androidapp.krush.presentation.editgoal

import android.graphics.Bitmap

import androidx.lifecycle.ViewModel

import com.brarora.androidapp.krush.data.repository.brisk.FirebaseStorageMediaUploadRepository
import com.brarora.androidapp.krush.data.repository.brisk.SimpleWriteFirebaseRepository
import com.brarora.androidapp.krush.data.repository.dto.MediaDTO
import com.brarora.androidapp.krush.domain.model.Goal
import com.brarora.androidapp.krush.domain.model.MediaType
import com.brarora.androidapp.krush.domain.model.NudityException
import com.brarora.androidapp.krush.domain.model.answer.GoalDescriptionHeader
import com.brarora.androidapp.krush.domain.repository.UserRepository
import com.brarora.androidapp.krush.domain.repository.brisk.MediaUploadRepository
import com.brarora.androidapp.krush.util.bitmapFromLocalFile
import com.brarora.androidapp.krush.util.brisk.tools.getKsuid
import com.brarora.androidapp.krush.util.brisk.tools.toByteArray
import com.brarora.androidapp.krush.util.brisk.tools.NudityChecker
import com.brarora.androidapp.krush.util.brisk.tools.RxUtils.defaultSchedulers

import io.reactivex.Completable
import io.reactivex.Single

import java.io.File

class EditGoalViewModel(
        private val writeRepo: SimpleWriteFirebaseRepository = SimpleWriteFirebaseRepository(),
        private val userRepository: UserRepository = UserRepository.default,
        private val mediaUploader: MediaUploadRepository = FirebaseStorageMediaUploadRepository("goals"),
        private val nudityChecker: NudityChecker = NudityChecker()
) : ViewModel(){

    /**
     * Both lateinit fields are read only inside saveGoal, so they must be assigned before the
     * returned Completable runs, or the access throws.
     */
    lateinit var name: String
    lateinit var description: Map<GoalDescriptionHeader, String>
    /**
     * When true, the media entry is rewritten even with no new image, which stores an empty URL as
     * type NONE.
     */
    var requiresImageUpdate = false
    var imageFile: File? = null
    fun updateGoal(goal: Goal): Completable {
        // Decoding happens right away when updateGoal is called, not on subscription.
        val image: Bitmap? = imageFile?.let { file ->  file
                .let { f ->
                    val bmp = bitmapFromLocalFile(f)
                    // The file is removed once decoded, so only the in-memory bitmap is left for
                    // the check and upload.
                    f.delete() //Removing Local File
                    return@let bmp
                }
        }
        // With no image the check and upload are skipped and an empty string goes on as the URL.
        return (image?.let{ bmp ->
            nudityChecker.eval(bmp)
                    .flatMap { isNSFW -> uploadImage(bmp, isNSFW) }
        } ?: Single.just(""))
                .flatMapCompletable {
                    // fromAction defers the writes until subscription and after the URL is known.
                    imageUrl: String -> Completable.fromAction {
                    saveGoal(goal, imageUrl)
                }.defaultSchedulers() }
    }

    // Images flagged as NSFW are rejected instead of uploaded
    private fun uploadImage(bmp: Bitmap, isNSFW: Boolean) : Single<String> {
        return if (isNSFW)
            Single.error(NudityException())
        else{
            // The storage key is the current user's uuid with a fresh KSUID appended.
            return mediaUploader.uploadBytes(bmp.toByteArray(), userRepository.getCurrentUserUuid()!!+getKsuid())
        }
    }

    private fun saveGoal(goal: Goal, imageUrl: String){
        writeRepo.write("goals/${goal.uuid}/name", name)
        // Description entries are stored keyed by each header's name.
        writeRepo.write("goals/${goal.uuid}/description", description.map { it.key.name to it.value }.toMap())
        if(requiresImageUpdate){
            // A blank URL, for example the empty string when no file was set, is stored with type
            // NONE.
            val type = if(imageUrl.isNotBlank()) MediaType.IMAGE else MediaType.NONE
            writeRepo.write("goals/${goal.uuid}/media", MediaDTO(imageUrl, type.name))
        }
    }
}
