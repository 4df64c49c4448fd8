/*
 * Runs image recognition for a URL set by load() and splits each Resource the repository emits:
 * its state goes to errors and its data to results.
 */
package com.tormeren.lajibranch.ui.recognition.viewmodel

import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import androidx.lifecycle.ViewModel
import com.tormeren.lajibranch.ui.recognition.repository.RecognitionRepository
import com.tormeren.lajibranch.viewmodel2.Resource
import com.tormeren.lajibranch.viewmodel2.UiState

/**
 * 按URL请求结果列表，并分别发布状态与数据
 */
class UrlViewModel : ViewModel() {
    private val repository = RecognitionRepository()
    private val url = MutableLiveData<String>()
    val results = MediatorLiveData<List<String>>()
    val errors = MediatorLiveData<UiState>()

    init {
        // A null url returns no source, so switchMap drops the previous request and emits nothing.
        results.addSource(Transformations.switchMap(url) { repository.recognizeImage(it ?: return@switchMap null) }) {
            it ?: return@addSource
            // State and data are checked separately; a Resource with both sets errors first, and a
            // null field keeps the old value.
            it.state?.let {
                errors.value = it
            }
            it.data?.let {
                results.value = it
            }
        }
    }

    fun load(url: String) {
        this.url.value = url
    }
}
