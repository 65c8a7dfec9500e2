/*
 * Adds an answer to a post's question by sending it to the repository that matches the post's
 * visibility; both repositories default to their shared instances and can be replaced through the
 * constructor.
 */
package com.brarora.androidapp.krush.domain.usecase

import com.brarora.androidapp.krush.domain.model.Post
import com.brarora.androidapp.krush.domain.model.Visibility
import com.brarora.androidapp.krush.domain.model.answer.PostQuestionHeader
import com.brarora.androidapp.krush.domain.repository.PostRepository
import com.brarora.androidapp.krush.domain.repository.PrivatePostRepository

import io.reactivex.Completable

class AddPostAnswerUseCase(
    private val postRepository: PostRepository = PostRepository.default,
    private val privatePostRepository: PrivatePostRepository = PrivatePostRepository.default
) {
    operator fun invoke(post: Post, header: PostQuestionHeader, content: String): Completable {
        // The when has no else branch, so a new Visibility value will not compile until it is
        // routed here.
        return when (post.visibility) {
            Visibility.PUBLIC -> postRepository.addAnswer(post.uuid, header, content)
            Visibility.PRIVATE -> privatePostRepository.addAnswer(
                post.authorUuid,
                post.uuid,
                header,
                content
            )
        }
    }
}
