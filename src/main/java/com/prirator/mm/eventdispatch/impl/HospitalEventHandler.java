/*
 * Serves hospital data from the local database and decorates each Hos with service flags derived
 * from its parameter rows. A hospital's parameters are merged with the rows stored under the code
 * "default", hospital rows first, and the flag getters take the first matching code, so hospital
 * values win over defaults. fillHospitalFlags writes the register, list-pay, queue, report and
 * inpatient flags onto a Hos in place; getAllHos, sortHosList and findHos rely on it.
 * groupHosList, rankHosList, dedupHosList and trimHosList filter or reorder lists by re-reading
 * the parameters for each hospital.
 */
package com.prirator.mm.eventdispatch.impl;

import android.content.Context;

import com.prirator.mm.constant.ComConstant;
import com.prirator.mm.common.util.StringUtils;
import com.prirator.mm.db.dao.HistoryDao;
import com.prirator.mm.db.dao.HosDao;
import com.prirator.mm.entity.historykey.HistoryKey;
import com.prirator.mm.entity.hosdata.Hos;
import com.prirator.mm.entity.hosdata.HosParam;
import com.prirator.mm.eventdispatch.api.HosRepository;
import com.prirator.mm.event.base.HandlerBroadcaster;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class HospitalEventHandler extends HandlerBroadcaster implements HosRepository {

    private Context context;

    public HospitalEventHandler(Context context) {
        this.context = context;
    }

    /**
     * Loads every hospital from the database and fills its flags in place before returning the
     * same list.
     */
    @Override
    public List<Hos> getAllHos() {
        HosDao dao = new HosDao(context);
        return sortHosList(dao.getAllHos());
    }

    /**
     * Keeps the input order: fills the flags of each element in place and returns the same list,
     * or null for null input.
     */
    @Override
    public List<Hos> sortHosList(List<Hos> hosList) {

        if (hosList != null) {
            for (int i = 0; i < hosList.size(); i++) {
                fillHospitalFlags(hosList.get(i));
            }
        }
        return hosList;
    }

    /**
     * Returns the stored hospital with its flags filled; an unknown code yields a new empty Hos
     * whose flags are left unset, so callers never get null.
     */
    @Override
    public Hos findHos(String hospitalCode) {
        HosDao dao = new HosDao(context);
        Hos hos = dao.findHos(hospitalCode);
        if (hos == null) {
            hos = new Hos();
        } else {
            fillHospitalFlags(hos);
        }

        return hos;
    }

    /**
     * Mutates and returns the given Hos, and null passes through unchanged. The parameter list is
     * read once and shared by all five flag getters.
     */
    private Hos fillHospitalFlags(Hos hos) {
        Hos originhos = hos;
        if (hos == null) {
            return originhos;
        }

        List<HosParam> params = getHosParams(hos.getHospitalCode());

        String isSupportReg = getRegFlag(params);//0001 挂号
        boolean isSupportListPay = getListPayFlag(params);//0003 清单缴费
        String isSupportQueue = getQueueFlag(params);//2008 分诊
        String isSupportReport = getReportFlag(params);//2021 检验报告查询

        String isSupportHospitalized = getHospitalizedFlag(params);//0004 住院

        hos.setIsSupportReg(isSupportReg);
        hos.setSupportListPay(isSupportListPay);
        hos.setIsSupportQueue(isSupportQueue);
        hos.setIsSupportReport(isSupportReport);//检验报告查询
        hos.setIsSupportHospitalized(isSupportHospitalized);

        return hos;
    }


    /**
     * Merges the hospital's rows with the "default" rows. The LinkedHashSet keeps insertion order
     * and drops rows that HosParam treats as equal, so hospital rows come first. For example, with
     * hospital 2008=0 and default 2008=1, getQueueFlag meets 0 first and returns "0". Null DAO
     * results are skipped, so the result is never null, only possibly empty.
     */
    @Override
    public List<HosParam> getHosParams(String hospitalCode) {
        HosDao dao = new HosDao(context);
        List<HosParam> hosParams = dao.getHosParams(hospitalCode);
        List<HosParam> defaultParams = dao.getHosParams("default");

        //重复的可能当成两条记录了，需要去重
        Set<HosParam> set = new LinkedHashSet<>();
        if (hosParams != null) {
            set.addAll(hosParams);
        }

        if (defaultParams != null) {
            set.addAll(defaultParams);
        }

        List<HosParam> list = new ArrayList<>();
        list.addAll(set);
        return list;
    }


    @Override
    public void saveHistory(HistoryKey historyKey) {
        new HistoryDao(context).saveHistory(historyKey);
    }

    /**
     * Looks up history for the idNo of the current user, read through a new UserSessionManager; a
     * current user must exist.
     */
    @Override
    public List<HistoryKey> getHistoryKeys() {
        HistoryDao dao = new HistoryDao(context);
        String idNo = new UserSessionManager(context).getCurrentUser().getIdNo();
        return dao.getHistoryKeys(idNo);
    }

    @Override
    public void deleteHistory(HistoryKey historyKey) {
        new HistoryDao(context).deleteHistory(historyKey);
    }


    /**
     * Returns the value of the first 2008 row, or "" when there is no such row or the list is null
     * or empty.
     */
    public String getQueueFlag(List<HosParam> params) {
        String queueFlag = "";
        if (params != null && params.size() != 0) {
            for (HosParam hosParam : params) {
                if ("2008".equals(hosParam.getParamCode())) {
                    queueFlag = hosParam.getParamValue();
                    break;
                }

            }

        }

        return queueFlag;
    }


    /**
     * Same first-match rule as getQueueFlag, for code 2021.
     */
    public String getReportFlag(List<HosParam> params) {
        String reportFlag = "";
        if (params != null && params.size() != 0) {
            for (HosParam hosParam : params) {
                if ("2021".equals(hosParam.getParamCode())) {
                    reportFlag = hosParam.getParamValue();
                    break;
                }

            }

        }

        return reportFlag;
    }


    /**
     * Same first-match rule, for code 0004.
     */
    public String getHospitalizedFlag(List<HosParam> params) {
        String hospitalizedFlag = "";
        if (params != null && params.size() != 0) {
            for (HosParam hosParam : params) {
                if ("0004".equals(hosParam.getParamCode())) {
                    hospitalizedFlag = hosParam.getParamValue();
                    break;
                }

            }

        }

        return hospitalizedFlag;
    }


    //是否支持清单缴费
    public boolean getListPayFlag(List<HosParam> params) {
        // True only when the first 0003 row's value is exactly "1"; no row, or a null or empty
        // list, gives false.
        boolean listPayFlag = false;
        if (params != null && params.size() != 0) {
            for (HosParam hosParam : params) {
                if ("0003".equals(hosParam.getParamCode())) {
                    listPayFlag = hosParam.getParamValue().equals("1");
                    break;
                }
            }

        }

        return listPayFlag;
    }


    //是否支持挂号
    public String getRegFlag(List<HosParam> params) {
        // Returns "" for a null or empty list. Otherwise, when the first 0001 value is "1", the
        // first 2014 value is split on "|" and compared with the platform codes: any match gives
        // "3" and none gives "1". Any other 0001 value, or no 0001 row, gives "0". For example,
        // 0001=1 with a 2014 list containing a code from PlatformCodes gives "3".
        String regFlag;
        // 0类型不支持挂号;
        // 1为支持网上挂号
        // 3为共用类型
        if (params == null || params.size() == 0) {
            return "";
        } else if (params == null || params.size() == 0) {
            regFlag = "0";
        } else {

            String regType = "";
            String definedHospitals = "";
            boolean regTypeFound = false;
            boolean definedHospitalsFound = false;
            // Only the first 0001 and 2014 rows are used. That means hospital rows take
            // precedence over default rows, like the other flag getters.
            for (HosParam hosParam : params) {
                //支持挂号状态
                if ("0001".equals(hosParam.getParamCode())) {
                    if (!regTypeFound) {
                        regType = hosParam.getParamValue();
                        regTypeFound = true;
                    }
                    //挂号中列举的科室
                } else if ("2014".equals(hosParam.getParamCode())) {
                    if (!definedHospitalsFound) {
                        definedHospitals = hosParam.getParamValue();
                        definedHospitalsFound = true;
                    }
                }
            }

            //医院指定挂号的科室
            String[] abcedDefinedHospitals = definedHospitals.trim().split("\\|");

            String[] codes = ComConstant.PlatformCodes.codes;
            List<String> outList = new ArrayList<String>();

            if (regType.equals("1")) {//支持挂号

                // Collects each listed entry that matches a platform code; only whether the result
                // is non-empty is used.
                for (String str1 : abcedDefinedHospitals) {
                    for (String str2 : codes) {
                        if (str1.equals(str2)) {
                            outList.add(str1);
                            break;
                        }
                    }
                }

                if (outList.size() > 0) {
                    regFlag = "3";
                } else {
                    regFlag = "1";
                }

            } else {

                regFlag = "0";
            }
        }

        return regFlag;
    }


    /**
     * Keeps hospitals with any 2008 row whose value is "1", checking every merged row rather than
     * only the first. Breaking out of the labelled block adds each hospital at most once, even
     * when several rows match. Rows need a non-null code and value.
     */
    @Override
    public List<Hos> groupHosList(List<Hos> hosList) {
        List<Hos> out = new ArrayList<>();
        if (hosList != null) {
            for (Hos hos : hosList) {
                manger:
                {
                    List<HosParam> params = getHosParams(hos.getHospitalCode());
                    for (HosParam param : params) {
                        if (param.getParamCode().equals("2008") && param.getParamValue().equals("1")) {
                            out.add(hos);
                            break manger;
                        }
                    }
                }
            }
        }

        return out;

    }


    /**
     * Stable partition: hospitals with any non-empty 2021 value come first and the rest follow,
     * each group in input order. For example, [A(no), B(yes), C(yes)] becomes [B, C, A]. Null
     * input gives an empty list.
     */
    @Override
    public List<Hos> rankHosList(List<Hos> hosList) {
        List<Hos> out = new ArrayList<>();
        List<Hos> yes = new ArrayList<>();
        List<Hos> no = new ArrayList<>();
        if (hosList != null) {
            for (Hos hos : hosList) {
                boolean supportReport = false;
                List<HosParam> params = getHosParams(hos.getHospitalCode());
                for (HosParam param : params) {
                    if (param.getParamCode().equals("2021")) {

                        if (!StringUtils.isEmpty(param.getParamValue())) {

                            supportReport = true;
                            break;
                        }

                    }
                }

                if (supportReport) {
                    yes.add(hos);
                } else {
                    no.add(hos);
                }

            }

            out.addAll(yes);
            out.addAll(no);
        }

        return out;

    }

    /**
     * Returns a new list holding only the hospitals whose register flag is "3", in input order;
     * repeated entries are kept.
     */
    @Override
    public List<Hos> dedupHosList(List<Hos> hosList) {
        List<Hos> out = new ArrayList<>();
        if (hosList != null) {
            for (Hos hos : hosList) {
                String flag = getRegFlag(getHosParams(hos.getHospitalCode()));
                if ("3".equals(flag)) {
                    out.add(hos);
                }
            }
        }

        return out;

    }

    /**
     * Returns a new list of only the hospitals whose list-pay flag is true, in input order.
     */
    @Override
    public List<Hos> trimHosList(List<Hos> hosList) {
        List<Hos> out = new ArrayList<>();
        if (hosList != null) {
            for (Hos hos : hosList) {
                boolean flag = getListPayFlag(getHosParams(hos.getHospitalCode()));
                if (flag) {
                    out.add(hos);
                }
            }
        }

        return out;

    }


    @Override
    public <T> void saveAll(List<T> data) {
        HosDao dao = new HosDao(context);
        dao.saveAll(data);
    }


}
