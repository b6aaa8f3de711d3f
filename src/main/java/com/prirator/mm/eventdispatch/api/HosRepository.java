/*
 * Declares the contract for Hos records: several transforms that each take and return a List<Hos>,
 * a generic bulk save, lookups of one Hos, its HosParam entries or every Hos, and reading, saving
 * and deleting HistoryKey entries.
 */
package com.prirator.mm.eventdispatch.api;

import com.prirator.mm.entity.historykey.HistoryKey;
import com.prirator.mm.entity.hosdata.Hos;
import com.prirator.mm.entity.hosdata.HosParam;

import java.util.List;

public interface HosRepository {
    List<Hos> dedupHosList(List<Hos> hosList);

    List<Hos> groupHosList(List<Hos> hosList);

    List<Hos> sortHosList(List<Hos> hosList);

    List<Hos> rankHosList(List<Hos> hosList);

    List<Hos> trimHosList(List<Hos> hosList);

    <T> void saveAll(List<T> hosList);

    Hos findHos(String id);

    List<HosParam> getHosParams(String hosId);

    List<HistoryKey> getHistoryKeys();

    void saveHistory(HistoryKey post);

    void deleteHistory(HistoryKey post);

    List<Hos> getAllHos();
}
